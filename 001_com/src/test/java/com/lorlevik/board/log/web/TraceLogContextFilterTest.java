/*
 * Boots a Spring Boot web app on a random port with TraceLogContextFilter, a Brave Tracer and a
 * small controller, then sends five requests in turn. The records captured for the filter's logger
 * are checked in request order: the MDC holds URL, result flag, cost and trace id, and the message
 * holds query parameters or the posted body. A second test reads a response body back through
 * HttpResponseUtil from a ContentCachingResponseWrapper.
 */
package com.lorlevik.board.log.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brave.Tracer;
import brave.Tracing;
import ch.qos.logback.classic.spi.ILoggingEvent;
import com.lorlevik.board.log.LogCapture;
import com.lorlevik.board.log.ThreadContext;
import com.lorlevik.board.log.TraceLogConstants;
import com.lorlevik.board.log.util.HttpResponseUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.annotation.Bean;
import org.springframework.http.ResponseEntity;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.util.ContentCachingResponseWrapper;

@SpringBootTest(classes = TraceLogContextFilterTest.App.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class TraceLogContextFilterTest {

    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class App {
        @Bean
        TraceLogContextFilter traceLogContextFilter() {
            return new TraceLogContextFilter();
        }

        @Bean
        Tracer tracer() {
            // A Brave Tracer built with default settings.
            return Tracing.newBuilder().build().tracer();
        }

        @Bean
        OrderController orderController() {
            return new OrderController();
        }
    }

    @RestController
    static class OrderController {
        @GetMapping("/order")
        String get(@RequestParam String orderNo) {
            return "order " + orderNo;
        }

        @PostMapping("/order")
        String post(@RequestBody Map<String, Object> body) {
            return "saved " + body.get("orderNo");
        }

        @GetMapping("/fail")
        ResponseEntity<String> fail() {
            return ResponseEntity.status(500).body("fail");
        }

        /**
         * This endpoint puts the response body into ThreadContext itself; the test only expects
         * its record to be marked T.
         */
        @GetMapping("/recorded")
        String recorded() {
            ThreadContext.putContext(TraceLogConstants.RESPONSE_BODY_KEY, "paid");
            return "paid";
        }
    }

    @Autowired
    private TestRestTemplate rest;

    @Test
    void eachRequestWritesOneRecord() throws Exception {
        try (LogCapture capture = new LogCapture()) {
            // The repeated tag parameter is expected to show up joined as "x,y" in the logged
            // message.
            assertEquals("order A1", rest.getForObject("/order?orderNo=A1&tag=x&tag=y", String.class));
            assertEquals("saved B2", rest.postForObject("/order", Collections.singletonMap("orderNo", "B2"), String.class));
            // No handler exists for /missing, so this is a 404. The filter still writes a record
            // for it, with URL /missing and result F, as it does for the 500 from /fail.
            assertEquals(404, rest.getForEntity("/missing", String.class).getStatusCodeValue());
            assertEquals(500, rest.getForEntity("/fail", String.class).getStatusCodeValue());
            assertEquals("paid", rest.getForObject("/recorded", String.class));

            // The requests run one after another, so the five records are expected at indexes 0 to
            // 4 in request order.
            List<ILoggingEvent> events = capture.await(TraceLogContextFilter.class, 5);
            assertEquals(5, events.size());
            Map<String, String> get = events.get(0).getMDCPropertyMap();
            Map<String, String> post = events.get(1).getMDCPropertyMap();
            assertEquals("/order", get.get(TraceLogConstants.EXTERNAL_URL_KEY));
            assertEquals("T", get.get(TraceLogConstants.RESULT_KEY));
            // The cost value is text with an "ms" suffix, not a bare number.
            assertTrue(get.get(TraceLogConstants.COST_KEY).endsWith("ms"));
            assertTrue(events.get(0).getFormattedMessage().contains("\"orderNo\":\"A1\""), events.get(0).getFormattedMessage());
            assertTrue(events.get(0).getFormattedMessage().contains("x,y"), events.get(0).getFormattedMessage());
            assertEquals("T", post.get(TraceLogConstants.RESULT_KEY));
            assertTrue(events.get(1).getFormattedMessage().contains("payload"), events.get(1).getFormattedMessage());
            assertTrue(events.get(1).getFormattedMessage().contains("B2"), events.get(1).getFormattedMessage());
            assertNotNull(get.get(TraceLogConstants.TRACE_ID_KEY));
            // Each request gets its own trace id, so no trace id is carried from one request to
            // the next.
            assertNotEquals(get.get(TraceLogConstants.TRACE_ID_KEY), post.get(TraceLogConstants.TRACE_ID_KEY));
            assertEquals("/missing", events.get(2).getMDCPropertyMap().get(TraceLogConstants.EXTERNAL_URL_KEY));
            assertEquals("F", events.get(2).getMDCPropertyMap().get(TraceLogConstants.RESULT_KEY));
            assertEquals("F", events.get(3).getMDCPropertyMap().get(TraceLogConstants.RESULT_KEY));
            assertEquals("T", events.get(4).getMDCPropertyMap().get(TraceLogConstants.RESULT_KEY));
        }
    }

    @Test
    void responseBodyIsReadFromTheCachingWrapper() throws Exception {
        // Text printed and flushed through the wrapper is held in its cache rather than passed to
        // the mock response, and getResult is expected to read it back from there.
        ContentCachingResponseWrapper response = new ContentCachingResponseWrapper(new MockHttpServletResponse());
        response.getWriter().print("order A1");
        response.getWriter().flush();
        assertEquals("order A1", HttpResponseUtil.getResult(response));
    }
}
