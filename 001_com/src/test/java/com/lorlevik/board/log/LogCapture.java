package com.lorlevik.board.log;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.LoggerFactory;

/**
 * Captures log events on the root logger, with the MDC taken when each event is written.
 */
public class LogCapture extends ListAppender<ILoggingEvent> implements AutoCloseable {
    private final Logger root = (Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);

    public LogCapture() {
        start();
        root.addAppender(this);
    }

    @Override
    protected void append(ILoggingEvent event) {
        event.prepareForDeferredProcessing();
        super.append(event);
    }

    /**
     * The events of one logger, waiting up to 10 s until there are at least n of them.
     */
    public synchronized List<ILoggingEvent> await(Class<?> loggerClass, int n) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        List<ILoggingEvent> events;
        while ((events = list.stream().filter(e -> e.getLoggerName().equals(loggerClass.getName())).collect(Collectors.toList())).size() < n
                && System.currentTimeMillis() < end) {
            wait(50);
        }
        return events;
    }

    @Override
    public void close() {
        root.detachAppender(this);
    }
}
