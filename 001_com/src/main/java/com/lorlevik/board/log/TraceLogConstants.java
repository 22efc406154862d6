/*
 * Key names for per-thread context values. LogRecordExecutor stores the business type, result,
 * cost, interface, version, URL, cache, database and result-code entries under these keys through
 * ThreadContext.putContext.
 */
package com.lorlevik.board.log;

/**
 * appenderLog常量
 */
public class TraceLogConstants {
    /**
     * The value is the B3 propagation header name for a trace id.
     */
    public static final String TRACE_ID_KEY = "X-B3-TraceId";
    public static final String CLIENT_IP_KEY = "clientIp";
    public static final String BIZ_TYPE_KEY = "bizType";
    public static final String OLD_BIZ_TYPE_KEY = "old_bizType";
    public static final String INTERFACE_NAME_KEY = "interfaceName";
    public static final String VERSION_KEY = "version";
    public static final String OLD_VERSION_KEY = "old_version";
    /**
     * Holds "T" or "F", the ResultType names; a null result is stored as "T".
     */
    public static final String RESULT_KEY = "result";
    /**
     * Holds the elapsed time as text, e.g. a start of 1000 and an end of 1042 give "42ms".
     */
    public static final String COST_KEY = "cost";
    public static final String RESULT_CODE_KEY = "resultCode";
    public static final String OLD_RESULT_CODE_KEY = "oldResultCode";
    public static final String RESULT_MSG_KEY = "resultMsg";
    public static final String LOGIC_DATABASE_KEY = "logicDatabase";
    public static final String DATASOURCE_NAME_KEY = "dataSourceName";
    public static final String OPERATE_TYPE_KEY = "operateType";
    public static final String SHOW_SQL_KEY = "showSql";
    public static final String CACHE_ID_KEY = "cacheId";
    public static final String EXTERNAL_URL_KEY = "externalUrl";
    public static final String SESSION_KEY = "token";
    public static final String USER_ID_KEY = "userId";
    public static final String RESPONSE_BODY_KEY = "responseBody";
    public static final String REQUEST_KEY = "requestKey";
}
