package com.lorlevik.board.log;

import com.lorlevik.board.log.web.TraceLogContextFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

/**
 * 日志记录执行器
 */
public class LogRecordExecutor {
    /**
     * Set by getInstance and read by recordCommonLog. The single shared instance keeps one value
     * per thread, so concurrent callers do not replace each other's start.
     */
    private final ThreadLocal<Long> start = new ThreadLocal<>();
    private LogRecordExecutor() {
    }

    private static class SingleHolder {
        /**
         * 实例
         */
        private static LogRecordExecutor executor = new LogRecordExecutor();
    }

    /**
     * 获取实例
     *
     * @return
     */
    public static LogRecordExecutor getInstance(long start,String bizType) {
        // Always returns the same instance. It stores bizType in ThreadContext and keeps the given
        // start time, so call it right before a send method.
        LogRecordExecutor instance = SingleHolder.executor;
        ThreadContext.putContext(TraceLogConstants.BIZ_TYPE_KEY, bizType);
        instance.start.set(start);
        return instance;
    }

    /**
     * 发送应用摘要日志
     *
     * @param interfaceName
     * @param version
     * @param result
     * @param logger
     * @param msgFormat
     * @param msgParams
     */
    public void sendAppDigestLog(String interfaceName, String version, Boolean result, Logger logger, String msgFormat, Object... msgParams) {
        // Result and cost are recorded first, then this method's own keys. logger.info comes last
        // so every key is set before the line is written.
        this.recordCommonLog(result);
        ThreadContext.putContext(TraceLogConstants.INTERFACE_NAME_KEY, interfaceName);
        ThreadContext.putContext(TraceLogConstants.VERSION_KEY, version);
        logger.info(msgFormat, msgParams);
    }

    /**
     * 发送http远程调用日志
     *
     * @param externalUrl
     * @param result
     * @param logger
     * @param msgFormat
     * @param msgParams
     */
    public void sendHttpClientLog(String externalUrl, Boolean result, Logger logger, String msgFormat, Object... msgParams) {
        this.recordCommonLog(result);
        ThreadContext.putContext(TraceLogConstants.EXTERNAL_URL_KEY, externalUrl);
        logger.info(msgFormat, msgParams);
    }


    public void sendManualRpcLog(String  externalUrl,Boolean result,String msgFormat, Object... msgParams){

        // This path takes no start time, so cost is measured from the start of this thread's last
        // getInstance call. It logs to TraceLogContextFilter.LOG instead of a caller's logger.
        ThreadContext.putTraceId(ThreadContext.getTraceId());
        this.sendHttpClientLog(externalUrl, result, TraceLogContextFilter.LOG,msgFormat,  msgParams);
    }

    /**
     * 发送第三方支付宝日志
     *
     * @param externalUrl
     * @param result
     * @param resultCode
     * @param resultMsg
     * @param logger
     * @param msgFormat
     * @param msgParams
     */
    public void sendAlipayClientLog(String externalUrl, Boolean result, String resultCode, String resultMsg, Logger logger, String msgFormat, Object... msgParams) {
        this.recordCommonLog(result);
        ThreadContext.putContext(TraceLogConstants.EXTERNAL_URL_KEY, externalUrl);
        ThreadContext.putContext(TraceLogConstants.RESULT_CODE_KEY, resultCode);
        ThreadContext.putContext(TraceLogConstants.RESULT_MSG_KEY, resultMsg);
        logger.info(msgFormat, msgParams);
    }

    /**
     * 发送缓存日志
     *
     * @param cacheId
     * @param result
     * @param logger
     * @param msgFormat
     * @param msgParams
     */
    public void sendCacheLog(String cacheId, Boolean result, Logger logger, String msgFormat, Object... msgParams) {
        this.recordCommonLog(result);
        ThreadContext.putContext(TraceLogConstants.CACHE_ID_KEY, cacheId);
        logger.info(msgFormat, msgParams);
    }

    /**
     * 发送数据摘要日志
     *
     * @param logicDatabase
     * @param dataSourceName
     * @param operateType
     * @param showSql
     * @param logger
     * @param msgFormat
     * @param msgParams
     */
    public void sendDalDigestLog(String logicDatabase, String dataSourceName, String operateType, String showSql, Boolean result, Logger logger, String msgFormat, Object... msgParams) {
        this.recordCommonLog(result);
        ThreadContext.putContext(TraceLogConstants.LOGIC_DATABASE_KEY, logicDatabase);
        ThreadContext.putContext(TraceLogConstants.DATASOURCE_NAME_KEY, dataSourceName);
        ThreadContext.putContext(TraceLogConstants.OPERATE_TYPE_KEY, operateType);
        ThreadContext.putContext(TraceLogConstants.SHOW_SQL_KEY, showSql);
        logger.info(msgFormat, msgParams);
    }

    /**
     * 记录通用日志
     *
     * @param result
     */
    private void recordCommonLog(Boolean result) {
        ResultType resultType;
        // A null result counts as success (T). Only Boolean.FALSE gives F.
        if(result == null || result)
        {
            resultType = ResultType.T;
        }
        else
        {
            resultType = ResultType.F;
        }

        ThreadContext.putContext(TraceLogConstants.RESULT_KEY, resultType.name());
        long end = System.currentTimeMillis();
        // Example: start 1000 and end 1250 give "250ms". The value is stored as text with the
        // unit.
        String cost = (end - start.get()) + "ms";
        ThreadContext.putContext(TraceLogConstants.COST_KEY, cost);
    }

    /**
     * 增加请求头信息（当请求头已存在时，则不覆盖）
     *
     * @param key
     * @param value
     * @param result
     */
    private void addHeader(String key, String value, Map<String, Collection<String>> result) {
        // An existing key keeps its values, and the new value is not appended to them.
        if(!result.containsKey(key)) {
            List<String> values = new ArrayList<>();
            values.add(value);
            result.put(key, values);
        }
    }
}
