/*
 * Wraps each call to a method annotated with @BizDigestLog. It starts or continues the thread's
 * trace, runs the method, and then writes one app digest record through LogRecordExecutor. The
 * record carries the declaring class and method name, the annotation's bizType and version, a
 * success flag and the call arguments as JSON.
 */
package com.lorlevik.board.log;

import com.lorlevik.board.log.util.JSONUtil;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 业务方法摘要日志切面：为每个标注 @BizDigestLog 的方法调用记录一条应用摘要日志
 */
@Aspect
public class BizDigestLogAspect {
    private static final Logger LOG = LoggerFactory.getLogger(BizDigestLogAspect.class);

    @Around("@annotation(bizDigestLog)")
    public Object around(ProceedingJoinPoint joinPoint, BizDigestLog bizDigestLog) throws Throwable {
        // The trace id already in the MDC is reused, so a call made inside a traced request keeps
        // that id; start is the time the record's cost counts from.
        long start = TraceUtil.traceStart(ThreadContext.getTraceId());
        boolean success = false;
        try {
            Object result = joinPoint.proceed();
            // Set only after proceed returns, so a thrown exception leaves it false; the finally
            // block logs a failure record before the exception reaches the caller.
            success = true;
            return result;
        } finally {
            String interfaceName = joinPoint.getSignature().getDeclaringType().getSimpleName() + "." + joinPoint.getSignature().getName();
            LogRecordExecutor.getInstance(start, bizDigestLog.bizType()).sendAppDigestLog(interfaceName, bizDigestLog.version(), success, LOG,
                    LogFormater.APPDIGEST_FORMAT, JSONUtil.toJSONString(joinPoint.getArgs()));
        }
    }
}
