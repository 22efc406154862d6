/*
 * Checks that traceStart keeps a given id, makes a new 32-hex-digit id for null or blank input,
 * and that traceEnd leaves no trace id.
 */
package com.lorlevik.board.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TraceUtilTest {

    @Test
    void keepsGivenIdMakesOneWhenBlankAndClearsOnEnd() {
        TraceUtil.traceStart("abc");
        assertEquals("abc", ThreadContext.getTraceId());

        long start = TraceUtil.traceStart(null);
        String first = ThreadContext.getTraceId();
        assertTrue(first.matches("[0-9a-f]{32}"), first);
        assertTrue(start <= System.currentTimeMillis());
        // A blank id is treated like null, so it gets a freshly generated id that differs from the
        // previous one.
        TraceUtil.traceStart(" ");
        assertNotEquals(first, ThreadContext.getTraceId());

        TraceUtil.traceEnd();
        assertNull(ThreadContext.getTraceId());
    }
}
