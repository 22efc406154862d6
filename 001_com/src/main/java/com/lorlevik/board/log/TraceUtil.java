/*
 * Puts a trace id into the thread's MDC-backed context when a trace starts, and clears that
 * context when it ends.
 */
package com.lorlevik.board.log;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * 链路追踪工具
 */
public class TraceUtil {

    /**
     * 开始链路：放入给定的 traceId，为空时生成新的 traceId
     *
     * @param traceId 已有的 traceId，可为 null
     * @return 开始时间(ms)
     */
    public static long traceStart(Object traceId) {
        String id = traceId == null ? null : String.valueOf(traceId);
        if (StringUtils.isBlank(id)) {
            // A null or blank id such as " " is replaced by a random UUID with its dashes removed,
            // which gives 32 hex characters.
            id = UUID.randomUUID().toString().replace("-", "");
        }
        ThreadContext.putTraceId(id);
        return System.currentTimeMillis();
    }

    /**
     * 开始新的链路
     */
    public static long traceStart() {
        return traceStart(null);
    }

    /**
     * 结束链路，清空当前线程的上下文
     */
    public static void traceEnd() {
        // Removes every MDC key on the thread, not only the trace id.
        ThreadContext.clear();
    }
}
