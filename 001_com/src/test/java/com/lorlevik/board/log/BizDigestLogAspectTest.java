/*
 * Runs the aspect in a Spring context with AspectJ auto-proxying. It checks that one successful
 * call and one failing call on an annotated bean each give one record under the aspect's logger.
 * Each record must carry the interface name, version, bizType and result in its MDC.
 */
package com.lorlevik.board.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.qos.logback.classic.spi.ILoggingEvent;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

class BizDigestLogAspectTest {

    /**
     * The class implements no interface, so Spring proxies it by subclassing; it must stay
     * non-final for the aspect to apply.
     */
    public static class OrderService {
        @BizDigestLog(bizType = "order", version = "2.0")
        public String pay(String orderNo) {
            // "bad" drives the failure path: the exception must reach the caller unchanged while
            // the aspect still writes its record.
            if ("bad".equals(orderNo)) {
                throw new IllegalStateException("bad order");
            }
            return "paid " + orderNo;
        }
    }

    @Configuration
    @EnableAspectJAutoProxy
    static class Config {
        @Bean
        BizDigestLogAspect bizDigestLogAspect() {
            return new BizDigestLogAspect();
        }

        @Bean
        OrderService orderService() {
            return new OrderService();
        }
    }

    @Test
    void annotatedCallWritesOneAppDigestRecord() throws Exception {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Config.class);
             LogCapture capture = new LogCapture()) {
            // Only the bean taken from the context is proxied; calling methods on a new
            // OrderService() would bypass the aspect and log nothing.
            OrderService service = context.getBean(OrderService.class);
            assertEquals("paid A1", service.pay("A1"));
            IllegalStateException e = assertThrows(IllegalStateException.class, () -> service.pay("bad"));
            assertEquals("bad order", e.getMessage());

            List<ILoggingEvent> events = capture.await(BizDigestLogAspect.class, 2);
            assertEquals(2, events.size());
            // The MDC map here is the one taken when the event was written, as LogCapture prepares
            // each event at append time.
            Map<String, String> ok = events.get(0).getMDCPropertyMap();
            assertEquals("OrderService.pay", ok.get(TraceLogConstants.INTERFACE_NAME_KEY));
            assertEquals("2.0", ok.get(TraceLogConstants.VERSION_KEY));
            assertEquals("order", ok.get(TraceLogConstants.BIZ_TYPE_KEY));
            assertEquals("T", ok.get(TraceLogConstants.RESULT_KEY));
            // The argument "A1" is expected in the message text, because the aspect passes the
            // JSON of the call arguments.
            assertTrue(events.get(0).getFormattedMessage().contains("A1"));
            // The call that threw is expected to be recorded with "F".
            assertEquals("F", events.get(1).getMDCPropertyMap().get(TraceLogConstants.RESULT_KEY));
        }
    }
}
