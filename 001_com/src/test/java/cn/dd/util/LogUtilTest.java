/*
 * Checks the text, level and throwable of the lines that this package's LogUtil writes for one SID
 * in each of its call forms. It also checks that cn.calsalin.util.LogUtil.warn produces the same
 * line as this package's warn.
 */
package cn.dd.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.ILoggingEvent;
import com.lorlevik.board.log.LogCapture;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class LogUtilTest {
    private static final Logger LOG = LoggerFactory.getLogger(LogUtilTest.class);

    @Test
    void writesSidLinesInEachForm() throws Exception {
        // The capture is attached before any call. await keeps only this class's logger lines and
        // polls for up to 10 s until seven have arrived.
        try (LogCapture capture = new LogCapture()) {
            LogUtil.info(LOG, "s1", "plain");
            // A map argument is expected as JSON after a colon, giving "one: {"a":1}".
            LogUtil.warn(LOG, "s1", "one", Collections.singletonMap("a", 1));
            LogUtil.debug(LOG, "s1", "two", Collections.singletonMap("a", 1), "x");
            // Placeholders are expected to be filled in order, with null printed as "null" and
            // "$5" kept as literal text.
            LogUtil.errorWithFormat(LOG, "s1", "order {} paid {} by {}", "A1", null, "$5");
            // With a throwable, the text is expected to end in ": " and the exception is attached
            // to the event rather than written into the text.
            LogUtil.trace(LOG, "s1", "failed", new IllegalStateException("boom"));
            // The cast passes null as one vararg element rather than as a null array, so "{}"
            // becomes "null".
            LogUtil.infoWidthFormat(LOG, "s1", "null {}", (Object) null);
            cn.calsalin.util.LogUtil.warn(LOG, "s1", "one", Collections.singletonMap("a", 1));

            List<ILoggingEvent> events = capture.await(LogUtilTest.class, 7);
            assertEquals("[SID=s1] plain", events.get(0).getFormattedMessage());
            assertEquals("[SID=s1] one: {\"a\":1}", events.get(1).getFormattedMessage());
            assertEquals(Level.WARN, events.get(1).getLevel());
            assertEquals("[SID=s1] two: {\"a\":1} x", events.get(2).getFormattedMessage());
            assertEquals("[SID=s1] order A1 paid null by $5", events.get(3).getFormattedMessage());
            assertEquals(Level.ERROR, events.get(3).getLevel());
            assertEquals("[SID=s1] failed: ", events.get(4).getFormattedMessage());
            assertEquals(Level.TRACE, events.get(4).getLevel());
            assertNotNull(events.get(4).getThrowableProxy());
            assertEquals("[SID=s1] null null", events.get(5).getFormattedMessage());
            // Both LogUtil classes are expected to write the same text at the same level.
            assertEquals(events.get(1).getFormattedMessage(), events.get(6).getFormattedMessage());
            assertEquals(Level.WARN, events.get(6).getLevel());
        }
    }
}
