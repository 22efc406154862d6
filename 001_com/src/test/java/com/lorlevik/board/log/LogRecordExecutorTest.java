/*
 * Tests the send methods of LogRecordExecutor. Each send should write one record to the given
 * logger, with the result flag, bizType and cost in the MDC plus keys of its own. The manual RPC
 * record is expected under TraceLogContextFilter's logger. Executors created on different threads
 * should each measure cost from their own start.
 */
package com.lorlevik.board.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.qos.logback.classic.spi.ILoggingEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class LogRecordExecutorTest {
    private static final Logger LOG = LoggerFactory.getLogger(LogRecordExecutorTest.class);

    /**
     * The cost must look like "123ms"; it is returned as a number, and on failure the assertion
     * message shows the actual text.
     */
    private static long cost(Map<String, String> mdc) {
        String cost = mdc.get(TraceLogConstants.COST_KEY);
        assertTrue(cost.matches("\\d+ms"), cost);
        return Long.parseLong(cost.replace("ms", ""));
    }

    @Test
    void eachRecordHasResultCostAndItsOwnKeys() throws Exception {
        // Start is 50 ms in the past, so every cost must be at least 50 even when the calls
        // themselves take 0 ms.
        long start = System.currentTimeMillis() - 50;
        try (LogCapture capture = new LogCapture()) {
            // Each call builds a new executor with the same start and bizType "order".
            LogRecordExecutor.getInstance(start, "order").sendAppDigestLog("OrderService.pay", "1.0", true, LOG, LogFormater.APPDIGEST_FORMAT, "a");
            // The null second argument is expected to be recorded as "T", as the results array
            // below shows.
            LogRecordExecutor.getInstance(start, "order").sendHttpClientLog("http://h/x", null, LOG, LogFormater.HTTP_CLIENT_REQUEST_FORMAT, "q", "r");
            LogRecordExecutor.getInstance(start, "order").sendAlipayClientLog("http://ali", false, "40004", "fail", LOG, LogFormater.ALIPAY_FORMAT, "q", "r");
            LogRecordExecutor.getInstance(start, "order").sendCacheLog("c1", true, LOG, LogFormater.ONS_FORMAT, "m", "r");
            LogRecordExecutor.getInstance(start, "order").sendDalDigestLog("db", "ds", "select", "select 1", false, LOG, "{}", "sql");
            List<ILoggingEvent> events = capture.await(LogRecordExecutorTest.class, 5);
            // sendManualRpcLog takes no logger, and its record is looked for under
            // TraceLogContextFilter's name, so it never appears among the five events above.
            LogRecordExecutor.getInstance(start, "manual").sendManualRpcLog("http://m", false, "{}", "x");
            Map<String, String> manual = capture.await(com.lorlevik.board.log.web.TraceLogContextFilter.class, 1).get(0).getMDCPropertyMap();

            assertEquals(5, events.size());
            // Expected flags in send order: app digest true, HTTP client with null, Alipay false,
            // cache true, DAL false.
            String[] results = {"T", "T", "F", "T", "F"};
            for (int i = 0; i < 5; i++) {
                Map<String, String> mdc = events.get(i).getMDCPropertyMap();
                assertEquals(results[i], mdc.get(TraceLogConstants.RESULT_KEY));
                assertEquals("order", mdc.get(TraceLogConstants.BIZ_TYPE_KEY));
                assertTrue(cost(mdc) >= 50);
            }
            // APPDIGEST_FORMAT is expected to wrap the one argument in parentheses, so "a" gives
            // "(a)".
            assertEquals("(a)", events.get(0).getFormattedMessage());
            assertEquals("OrderService.pay", events.get(0).getMDCPropertyMap().get(TraceLogConstants.INTERFACE_NAME_KEY));
            assertEquals("1.0", events.get(0).getMDCPropertyMap().get(TraceLogConstants.VERSION_KEY));
            assertEquals("http://h/x", events.get(1).getMDCPropertyMap().get(TraceLogConstants.EXTERNAL_URL_KEY));
            assertEquals("40004", events.get(2).getMDCPropertyMap().get(TraceLogConstants.RESULT_CODE_KEY));
            assertEquals("fail", events.get(2).getMDCPropertyMap().get(TraceLogConstants.RESULT_MSG_KEY));
            assertEquals("c1", events.get(3).getMDCPropertyMap().get(TraceLogConstants.CACHE_ID_KEY));
            Map<String, String> dal = events.get(4).getMDCPropertyMap();
            // The four DAL values are joined only to check that each one sits under its own key.
            assertEquals("db|ds|select|select 1", dal.get(TraceLogConstants.LOGIC_DATABASE_KEY) + "|" + dal.get(TraceLogConstants.DATASOURCE_NAME_KEY)
                    + "|" + dal.get(TraceLogConstants.OPERATE_TYPE_KEY) + "|" + dal.get(TraceLogConstants.SHOW_SQL_KEY));
            assertEquals("F", manual.get(TraceLogConstants.RESULT_KEY));
            assertEquals("http://m", manual.get(TraceLogConstants.EXTERNAL_URL_KEY));
            assertEquals("manual", manual.get(TraceLogConstants.BIZ_TYPE_KEY));
        }
    }

    @Test
    void interleavedThreadsKeepTheirOwnStart() throws Exception {
        CountDownLatch firstStarted = new CountDownLatch(1);
        CountDownLatch secondStarted = new CountDownLatch(1);
        Map<String, Throwable> errors = new HashMap<>();
        // The first thread creates its executor with a start 10 000 ms in the past, then waits
        // until the second thread has created and used its own executor before sending.
        Thread first = new Thread(() -> {
            LogRecordExecutor executor = LogRecordExecutor.getInstance(System.currentTimeMillis() - 10000, "a");
            firstStarted.countDown();
            try {
                secondStarted.await();
            } catch (InterruptedException e) {
                errors.put("first", e);
            }
            executor.sendCacheLog("first", true, LOG, "{}", "1");
        });
        Thread second = new Thread(() -> {
            try {
                firstStarted.await();
            } catch (InterruptedException e) {
                errors.put("second", e);
            }
            // This runs between the first thread's getInstance and its send, so the first cost
            // stays at or above 10 000 ms only if each executor keeps its own start.
            LogRecordExecutor.getInstance(System.currentTimeMillis(), "b").sendCacheLog("second", true, LOG, "{}", "2");
            secondStarted.countDown();
        });
        try (LogCapture capture = new LogCapture()) {
            first.start();
            second.start();
            first.join();
            second.join();
            // Any interruption a thread saw is stored here and fails the test.
            assertTrue(errors.isEmpty());
            Map<String, Long> costs = new HashMap<>();
            for (ILoggingEvent event : capture.await(LogRecordExecutorTest.class, 2)) {
                // Costs are keyed by cache id, so the checks don't depend on which thread logged
                // first.
                costs.put(event.getMDCPropertyMap().get(TraceLogConstants.CACHE_ID_KEY), cost(event.getMDCPropertyMap()));
            }
            assertTrue(costs.get("first") >= 10000, costs.toString());
            assertTrue(costs.get("second") < 10000, costs.toString());
        }
    }
}
