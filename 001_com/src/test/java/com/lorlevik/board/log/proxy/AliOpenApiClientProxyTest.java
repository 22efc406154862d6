/*
 * Calls the Alipay trade query through AliOpenApiClientProxy against a local AlipayGatewayStub. It
 * checks the record written for a successful reply, an error reply and a gateway that is no longer
 * running.
 */
package com.lorlevik.board.log.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.qos.logback.classic.spi.ILoggingEvent;
import com.alipay.api.AlipayApiException;
import com.alipay.api.request.AlipayTradeQueryRequest;
import com.alipay.api.response.AlipayTradeQueryResponse;
import com.lorlevik.board.log.LogCapture;
import com.lorlevik.board.log.TraceLogConstants;
import com.lorlevik.board.stubs.AlipayGatewayStub;

import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class AliOpenApiClientProxyTest {

    /**
     * Builds a trade query request whose biz content is the given JSON text.
     */
    private static AlipayTradeQueryRequest query(String bizContent) {
        AlipayTradeQueryRequest request = new AlipayTradeQueryRequest();
        request.setBizContent(bizContent);
        return request;
    }

    @Test
    void eachCallWritesARecordWithTheResponseCodes() throws Exception {
        // Port 0 lets the gateway take any free port, which getPort reads back.
        AlipayGatewayStub gateway = new AlipayGatewayStub(0);
        gateway.start();
        // A fresh 2048-bit RSA key pair; the client gets the private key Base64-encoded from its
        // PKCS#8 form, together with the gateway's public key and RSA2 signing.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        String privateKey = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded());
        String serverUrl = "http://127.0.0.1:" + gateway.getPort() + "/gateway.do";
        AliOpenApiClientProxy client = new AliOpenApiClientProxy(serverUrl, "2021000000000000", privateKey, "json", "UTF-8",
                gateway.getPublicKey(), "RSA2");
        try (LogCapture capture = new LogCapture()) {
            AlipayTradeQueryResponse paid = client.execute(query("{\"out_trade_no\":\"A1\"}"));
            assertTrue(paid.isSuccess());
            assertEquals("WAIT_BUYER_PAY", paid.getTradeStatus());
            // Empty biz content is expected to come back as a reply with sub code
            // "ACQ.INVALID_PARAMETER", not as an exception.
            assertEquals("ACQ.INVALID_PARAMETER", client.execute(query("{}")).getSubCode());
            // After the gateway stops, the next call is expected to throw AlipayApiException; the
            // finally block stops it again so the port is released even if an earlier assertion
            // fails.
            gateway.stop();
            assertThrows(AlipayApiException.class, () -> client.execute(query("{\"out_trade_no\":\"A1\"}")));

            // The fourth event, at index 3, is the record of the call made after the gateway
            // stopped.
            List<ILoggingEvent> events = capture.await(AliOpenApiClientProxy.class, 4); // the 3rd is the error line
            Map<String, String> ok = events.get(0).getMDCPropertyMap();
            Map<String, String> failed = events.get(1).getMDCPropertyMap();
            Map<String, String> down = events.get(3).getMDCPropertyMap();
            assertEquals("T", ok.get(TraceLogConstants.RESULT_KEY));
            assertEquals(serverUrl, ok.get(TraceLogConstants.EXTERNAL_URL_KEY));
            assertEquals("F", failed.get(TraceLogConstants.RESULT_KEY));
            assertEquals("ACQ.INVALID_PARAMETER", failed.get(TraceLogConstants.RESULT_CODE_KEY));
            // The message text is expected exactly as the gateway returned it.
            assertEquals("缺少参数 out_trade_no", failed.get(TraceLogConstants.RESULT_MSG_KEY));
            assertEquals("F", down.get(TraceLogConstants.RESULT_KEY));
            // With no reply at all, the result code is expected to be "-1".
            assertEquals("-1", down.get(TraceLogConstants.RESULT_CODE_KEY));
        } finally {
            gateway.stop();
        }
    }
}
