package com.lorlevik.board.log;

import org.slf4j.MDC;

/**
 * 线程日志上下文，值存放在 SLF4J 的 MDC 中，日志 pattern 可用 %X{key} 输出
 */
public class ThreadContext {

    /**
     * 放入上下文，value 为 null 时移除该 key
     *
     * @param key   TraceLogConstants 中的 key
     * @param value 值
     */
    public static void putContext(String key, String value) {
        if (value == null) {
            MDC.remove(key);
        } else {
            MDC.put(key, value);
        }
    }

    public static String getTraceId() {
        return MDC.get(TraceLogConstants.TRACE_ID_KEY);
    }

    public static void putTraceId(String traceId) {
        putContext(TraceLogConstants.TRACE_ID_KEY, traceId);
    }

    public static String getBizType() {
        return MDC.get(TraceLogConstants.BIZ_TYPE_KEY);
    }

    public static String getResponseBody() {
        return MDC.get(TraceLogConstants.RESPONSE_BODY_KEY);
    }

    /**
     * 清空当前线程的上下文
     */
    public static void clear() {
        MDC.clear();
    }
}
