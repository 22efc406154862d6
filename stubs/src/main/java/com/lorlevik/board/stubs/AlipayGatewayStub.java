/*
 * Answers POST requests with a JSON reply signed by a key pair generated for each instance, taking
 * parameters from both query and form body; other methods get 405.
 */
package com.lorlevik.board.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 支付宝开放平台网关的替身(stand-in)，不是真实的支付服务：只在 127.0.0.1 上应答，供测试与本机试用。
 * 启动时生成自己的 RSA 2048 密钥对，公钥(X.509, Base64)由 getPublicKey() 取得，启动时也会打印。
 * 每个 POST 应答 {"&lt;method 中 . 换为 _&gt;_response":{...},"sign":"..."}，sign 为应答对象原文的 SHA256withRSA。
 * 作为支付替身，交易总是未支付(WAIT_BUYER_PAY)；biz_content 中没有 out_trade_no 时为业务失败。
 */
public class AlipayGatewayStub extends StubServer {

    private final KeyPair keyPair;

    public AlipayGatewayStub(int port) throws IOException, GeneralSecurityException {
        super(port);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        this.keyPair = generator.generateKeyPair();
    }

    public String getPublicKey() {
        return Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
    }

    @Override
    void handle(HttpExchange exchange) throws IOException {
        String body = readBody(exchange);
        if (!"POST".equals(exchange.getRequestMethod())) {
            respond(exchange, 405, "{}");
            return;
        }
        Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
        params.putAll(parseForm(body));
        JSONObject bizContent = JSON.parseObject(params.get("biz_content"));
        Object outTradeNo = bizContent == null ? null : bizContent.get("out_trade_no");

        Map<String, Object> result = new LinkedHashMap<>();
        if (outTradeNo != null) {
            result.put("code", "10000");
            result.put("msg", "Success");
            result.put("out_trade_no", outTradeNo);
            result.put("trade_status", "WAIT_BUYER_PAY");
        } else {
            result.put("code", "40004");
            result.put("msg", "Business Failed");
            result.put("sub_code", "ACQ.INVALID_PARAMETER");
            result.put("sub_msg", "缺少参数 out_trade_no");
        }
        String responseText = JSON.toJSONString(result);
        String rootName = String.valueOf(params.get("method")).replace('.', '_') + "_response";
        respond(exchange, 200, "{\"" + rootName + "\":" + responseText + ",\"sign\":\"" + sign(responseText) + "\"}");
    }

    private String sign(String text) throws IOException {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(keyPair.getPrivate());
            signature.update(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /**
     * 启动：参数为端口，缺省为任一空闲端口
     */
    public static void main(String[] args) throws Exception {
        AlipayGatewayStub stub = new AlipayGatewayStub(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        stub.start();
        System.out.println("Alipay gateway stand-in: http://127.0.0.1:" + stub.getPort() + "/gateway.do");
        System.out.println("alipayPublicKey: " + stub.getPublicKey());
    }
}
