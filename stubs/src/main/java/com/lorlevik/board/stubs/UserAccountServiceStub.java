package com.lorlevik.board.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

/**
 * 用户账号服务的替身(stand-in)，不是真实服务：只在 127.0.0.1 上应答，账号来自给定的 JSON 数据文件
 * (每个账号 ticket、userId、userName、certifyId、passed)，供 002_sdk 的测试与本机试用。
 * POST /api/v1/biz/user/info 按 ticket 返回用户信息；GET /api/identity/faceResult 按 ticket 与 certifyId
 * 返回认证结果。请求头 X-AB-OPEN-TOKEN 须为启动时给定的 token，请求头 appId 不可为空。
 */
public class UserAccountServiceStub extends StubServer {

    private final String token;
    private final JSONArray accounts;

    public UserAccountServiceStub(int port, String token, String dataFile) throws IOException {
        super(port);
        this.token = token;
        this.accounts = JSON.parseArray(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
    }

    @Override
    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
        params.putAll(parseForm(readBody(exchange)));
        boolean userInfo = "POST".equals(method) && "/api/v1/biz/user/info".equals(path);
        if (!userInfo && !("GET".equals(method) && "/api/identity/faceResult".equals(path))) {
            respond(exchange, 404, "{\"success\":false,\"msg\":\"not found\"}");
            return;
        }
        JSONObject answer = new JSONObject(true);
        answer.put("success", false);
        String appId = exchange.getRequestHeaders().getFirst("appId");
        JSONObject account = find(params.get("ticket"));
        if (!userInfo && account != null && !account.getString("certifyId").equals(params.get("certifyId"))) {
            account = null;
        }
        if (!token.equals(exchange.getRequestHeaders().getFirst("X-AB-OPEN-TOKEN"))) {
            answer.put("msg", "token 无效");
        } else if (appId == null || appId.isEmpty()) {
            answer.put("msg", "缺少 appId");
        } else if (account == null) {
            answer.put("msg", userInfo ? "用户不存在" : "认证记录不存在");
        } else {
            JSONObject data = new JSONObject(true);
            if (userInfo) {
                data.put("userId", account.get("userId"));
                data.put("userName", account.get("userName"));
            } else {
                data.put("certifyId", account.get("certifyId"));
                data.put("passed", account.get("passed"));
            }
            answer.put("success", true);
            answer.put("data", data);
        }
        respond(exchange, 200, answer.toJSONString());
    }

    private JSONObject find(String ticket) {
        for (int i = 0; i < accounts.size(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            if (account.getString("ticket").equals(ticket)) {
                return account;
            }
        }
        return null;
    }

    /**
     * 启动：参数为 端口 token 数据文件
     */
    public static void main(String[] args) throws Exception {
        UserAccountServiceStub stub = new UserAccountServiceStub(Integer.parseInt(args[0]), args[1], args[2]);
        stub.start();
        System.out.println("User account service stand-in: http://127.0.0.1:" + stub.getPort());
    }
}
