/*
 * Tests UserAccountApi against a UserAccountServiceStub that is started once for the class on a
 * free port with token test-token and user data from a JSON file. It checks parsed user and
 * identity results. It checks that service failures throw with 服务处理失败: followed by the service's
 * msg, and that an HTML answer from a plain JDK HttpServer fails with 返回信息为空.
 */
package com.lorlevik.board.citymsg.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorlevik.board.citymsg.sdk.response.IdentityResult;
import com.lorlevik.board.citymsg.sdk.response.UserAccountInfo;
import com.lorlevik.board.stubs.UserAccountServiceStub;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class UserAccountApiTest {
    private static UserAccountServiceStub service;
    private static UserAccountApi api;

    @BeforeAll
    static void start() throws Exception {
        service = new UserAccountServiceStub(0, "test-token", "../stubs/user-accounts.json");
        service.start();
        // Port 0 was passed above, so the port actually bound is read back from the service here.
        api = new UserAccountApi("http", "127.0.0.1", service.getPort(), "test-token");
    }

    @AfterAll
    static void stop() {
        service.stop();
    }

    @Test
    void queriesUserInfoAndIdentityResult() throws Exception {
        UserAccountInfo alice = api.queryUserInfo("app-1", "ticket-alice");
        assertEquals("2088000000000001", alice.getUserId());
        assertEquals("Alice", alice.getUserName());
        // The three-argument form with an extra card argument still resolves the ticket to Bob.
        assertEquals("Bob", api.queryUserInfo("app-1", "ticket-bob", "card-1").getUserName());

        IdentityResult identity = api.getIdentityResult("app-1", "certify-alice", "ticket-alice");
        assertEquals("certify-alice", identity.getCertifyId());
        assertTrue(identity.isPassed());
        // certify-bob exists but is not passed, so false comes from the data, not from an error.
        assertFalse(api.getIdentityResult("app-1", "certify-bob", "ticket-bob").isPassed());
    }

    @Test
    void serviceFailureCarriesItsMsg() {
        Exception unknown = assertThrows(Exception.class, () -> api.queryUserInfo("app-1", "ticket-nobody"));
        assertEquals("服务处理失败:用户不存在", unknown.getMessage());
        // The certify id belongs to another user's ticket, so the service answers with the 认证记录不存在
        // failure.
        Exception wrongCertify = assertThrows(Exception.class, () -> api.getIdentityResult("app-1", "certify-bob", "ticket-alice"));
        assertEquals("服务处理失败:认证记录不存在", wrongCertify.getMessage());
        // This client is built without a token, and the service rejects it with token 无效.
        UserAccountApi noToken = new UserAccountApi("127.0.0.1", service.getPort());
        Exception token = assertThrows(Exception.class, () -> noToken.queryUserInfo("app-1", "ticket-alice"));
        assertEquals("服务处理失败:token 无效", token.getMessage());
    }

    @Test
    void answerThatIsNotJsonFails() throws Exception {
        // Binds a free loopback port; a backlog of 0 lets the system pick its default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "<html>bad gateway</html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(502, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            UserAccountApi broken = new UserAccountApi("127.0.0.1", server.getAddress().getPort(), "t");
            // The 502 reply carries an HTML body, and both calls are expected to report it as
            // 返回信息为空, the same as an empty answer.
            assertEquals("服务处理失败:返回信息为空", assertThrows(Exception.class, () -> broken.queryUserInfo("app-1", "t1")).getMessage());
            assertEquals("服务处理失败:返回信息为空", assertThrows(Exception.class, () -> broken.getIdentityResult("app-1", "c", "t1")).getMessage());
        } finally {
            server.stop(0);
        }
    }
}
