/*
 * Runs each HttpNutzProxy call form against a local JDK HttpServer. It checks that every call
 * writes one record with the URL and its result, including a 500 reply and a refused connection.
 */
package com.lorlevik.board.log.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ch.qos.logback.classic.spi.ILoggingEvent;
import com.lorlevik.board.log.LogCapture;
import com.lorlevik.board.log.TraceLogConstants;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.nutz.http.Header;

class HttpNutzProxyTest {

    @Test
    void eachCallWritesOneRecordAlsoOnFailure() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One handler serves every path: it reads the whole request body and answers "got " plus
        // its byte count, with status 500 for "/fail" and 200 otherwise.
        server.createContext("/", exchange -> {
            byte[] request = readAll(exchange.getRequestBody());
            byte[] body = ("got " + request.length).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fail") ? 500 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ok";
        // Sent as form data, "orderNo=A1" is 10 bytes, which is why the post below expects "got
        // 10".
        Map<String, Object> params = Collections.singletonMap("orderNo", "A1");
        Header header = Header.create(Collections.singletonMap("X-Test", "1"));
        try (LogCapture capture = new LogCapture()) {
            // Ten calls, one per call form; each is expected to record the URL as given and result
            // "T".
            assertEquals(200, HttpNutzProxy.get(url).getStatus());
            HttpNutzProxy.get(url, 3000);
            HttpNutzProxy.get(url, params, 3000);
            HttpNutzProxy.get(url, header, 3000);
            // This post form returns the response body as text.
            assertEquals("got 10", HttpNutzProxy.post(url, params, 3000));
            HttpNutzProxy.post(url, params, "UTF-8", "UTF-8");
            HttpNutzProxy.post2(url, params, 3000);
            HttpNutzProxy.post3(url, "{\"a\":1}", header, 3000);
            HttpNutzProxy.upload(url, params, header, 3000);
            HttpNutzProxy.postXML(url, "<a>1</a>", 3000);
            List<ILoggingEvent> events = capture.await(HttpNutzProxy.class, 10);
            // Exactly ten events, so no call form writes more than one line on success.
            assertEquals(10, events.size());
            for (ILoggingEvent event : events) {
                assertEquals(url, event.getMDCPropertyMap().get(TraceLogConstants.EXTERNAL_URL_KEY));
                assertEquals("T", event.getMDCPropertyMap().get(TraceLogConstants.RESULT_KEY));
            }

            String failUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/fail";
            // A 500 reply is still returned, not thrown, but it is expected to be recorded as "F".
            assertEquals(500, HttpNutzProxy.post2(failUrl, params, 3000).getStatus());
            int closedPort;
            // Binds a free port and closes it at once, so connecting to it is expected to be
            // refused.
            try (ServerSocket socket = new ServerSocket(0)) {
                closedPort = socket.getLocalPort();
            }
            String closedUrl = "http://127.0.0.1:" + closedPort + "/ok";
            // The refused connection surfaces as a RuntimeException, and it is still expected to
            // be recorded.
            assertThrows(RuntimeException.class, () -> HttpNutzProxy.get(closedUrl, 3000));
            // Index 10 is the 500 call, index 11 is the error line of the refused call, and index
            // 12 is that call's record.
            events = capture.await(HttpNutzProxy.class, 13); // the 12th is the error line
            assertEquals(failUrl, events.get(10).getMDCPropertyMap().get(TraceLogConstants.EXTERNAL_URL_KEY));
            assertEquals("F", events.get(10).getMDCPropertyMap().get(TraceLogConstants.RESULT_KEY));
            assertEquals(closedUrl, events.get(12).getMDCPropertyMap().get(TraceLogConstants.EXTERNAL_URL_KEY));
            assertEquals("F", events.get(12).getMDCPropertyMap().get(TraceLogConstants.RESULT_KEY));
        } finally {
            server.stop(0);
        }
    }

    /**
     * Reads the stream to its end in 1 KB chunks; read returns -1 once the stream is exhausted.
     */
    private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        for (int n; (n = in.read(chunk)) != -1; ) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }
}
