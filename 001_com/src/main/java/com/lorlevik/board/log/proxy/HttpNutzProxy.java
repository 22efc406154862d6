/*
 * Re-declares a set of Nutz Http static calls so that each one is timed and reported through
 * LogRecordExecutor. Every method follows the same shape: take a start time from TraceUtil, call
 * the matching Http method, and log and rethrow any exception. In a finally block it then sends
 * the URL, a success flag, a request summary and the response. Static methods are hidden rather
 * than overridden, so only calls written against HttpNutzProxy are logged; calls made to Http
 * directly bypass it.
 */
package com.lorlevik.board.log.proxy;

import com.lorlevik.board.log.LogFormater;
import com.lorlevik.board.log.LogRecordExecutor;
import com.lorlevik.board.log.ThreadContext;
import com.lorlevik.board.log.TraceUtil;
import com.lorlevik.board.log.util.JSONUtil;

import java.util.Map;

import org.nutz.http.Header;
import org.nutz.http.Http;
import org.nutz.http.Response;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpNutzProxy extends Http {
    private static final Logger LOG = LoggerFactory.getLogger(HttpNutzProxy.class);

    /**
     * The request summary logged here is the URL itself, since this overload takes no parameters.
     */
    public static Response get(String url) {
        Long startTime = TraceUtil.traceStart(ThreadContext.getTraceId());
        Response response = null;
        try {
            // The assignment inside return runs before finally, so the log sees the real response
            // rather than null.
            return response = Http.get(url);
        } catch (Exception e) {
            LOG.error("http远程调用失败:", e);
            // Rethrowing a caught Exception compiles because the try body throws only unchecked
            // exceptions; the caller gets the original exception after it is logged.
            throw e;
        } finally {
            // Success needs a non-null response whose isOK is true; a non-OK status still returns
            // normally but logs as a failure.
            LogRecordExecutor.getInstance(startTime, ThreadContext.getBizType()).sendHttpClientLog(url, response != null && response.isOK(),
                    LOG, LogFormater.HTTP_CLIENT_REQUEST_FORMAT, url, JSONUtil.toJSONString(response));
        }
    }

    /**
     * Same as get(url) with a timeout; the URL is again logged as the request summary.
     */
    public static Response get(String url, int timeout) {
        Long startTime = TraceUtil.traceStart(ThreadContext.getTraceId());
        Response response = null;
        try {
            return response = Http.get(url, timeout);
        } catch (Exception e) {
            LOG.error("http远程调用失败:", e);
            throw e;
        } finally {
            LogRecordExecutor.getInstance(startTime, ThreadContext.getBizType()).sendHttpClientLog(url, response != null && response.isOK(),
                    LOG, LogFormater.HTTP_CLIENT_REQUEST_FORMAT, url, JSONUtil.toJSONString(response));
        }
    }

    /**
     * The parameter map, not the URL with its query, is logged as the request summary.
     */
    public static Response get(String url, Map<String, Object> params,
                               int timeout) {
        Long startTime = TraceUtil.traceStart(ThreadContext.getTraceId());
        Response response = null;
        try {
            return response = Http.get(url, params, timeout);
        } catch (Exception e) {
            LOG.error("http远程调用失败:", e);
            throw e;
        } finally {
            LogRecordExecutor.getInstance(startTime, ThreadContext.getBizType()).sendHttpClientLog(url, response != null && response.isOK(),
                    LOG, LogFormater.HTTP_CLIENT_REQUEST_FORMAT, JSONUtil.toJSONString(params), JSONUtil.toJSONString(response));
        }

    }

    /**
     * Logs the header object as the request summary, so header values end up in the log.
     */
    public static Response get(String url, Header header, int timeout) {
        Long startTime = TraceUtil.traceStart(ThreadContext.getTraceId());
        Response response = null;
        try {
            return response = Http.get(url, header, timeout);
        } catch (Exception e) {
            LOG.error("http远程调用失败:", e);
            throw e;
        } finally {
            LogRecordExecutor.getInstance(startTime, ThreadContext.getBizType()).sendHttpClientLog(url, response != null && response.isOK(),
                    LOG, LogFormater.HTTP_CLIENT_REQUEST_FORMAT, JSONUtil.toJSONString(header), JSONUtil.toJSONString(response));
        }
    }

    /**
     * Returns the body as a String, so success is only a non-null result, and the raw string, not
     * JSON, is logged as the response.
     */
    public static String post(String url, Map<String, Object> params,
                              int timeout) {
        Long startTime = TraceUtil.traceStart(ThreadContext.getTraceId());
        String response = null;
        try {
            return response = Http.post(url, params, timeout);
        } catch (Exception e) {
            LOG.error("http远程调用失败:", e);
            throw e;
        } finally {
            LogRecordExecutor.getInstance(startTime, ThreadContext.getBizType()).sendHttpClientLog(url, response != null,
                    LOG, LogFormater.HTTP_CLIENT_REQUEST_FORMAT, JSONUtil.toJSONString(params), response);
        }
    }

    /**
     * Unlike post, returns the full Response, so the isOK status check applies.
     */
    public static Response post2(String url, Map<String, Object> params,
                                 int timeout) {
        Long startTime = TraceUtil.traceStart(ThreadContext.getTraceId());
        Response response = null;
        try {
            // Assigned on its own line before return; the finally still sees it, just as with the
            // return-assignment form above.
            response = Http.post2(url, params, timeout);
            return response;
        } catch (Exception e) {
            LOG.error("http远程调用失败:", e);
            throw e;
        } finally {
            LogRecordExecutor.getInstance(startTime, ThreadContext.getBizType()).sendHttpClientLog(url, response != null && response.isOK(),
                    LOG, LogFormater.HTTP_CLIENT_REQUEST_FORMAT, JSONUtil.toJSONString(params), JSONUtil.toJSONString(response));
        }
    }


    /**
     * The body object, not the header, is serialised through JSONUtil as the request summary.
     */
    public static Response post3(String url, Object body, Header header,
                                 int timeout) {
        Long startTime = TraceUtil.traceStart(ThreadContext.getTraceId());
        Response response = null;
        try {
            response = Http.post3(url, body, header, timeout);
            return response;
        } catch (Exception e) {
            LOG.error("http远程调用失败:", e);
            throw e;
        } finally {
            LogRecordExecutor.getInstance(startTime, ThreadContext.getBizType()).sendHttpClientLog(url, response != null && response.isOK(),
                    LOG, LogFormater.HTTP_CLIENT_REQUEST_FORMAT, JSONUtil.toJSONString(body), JSONUtil.toJSONString(response));
        }
    }

    /**
     * Logs the params map but not the header.
     */
    public static Response upload(String url, Map<String, Object> params, Header header, int timeout) {
        Long startTime = TraceUtil.traceStart(ThreadContext.getTraceId());
        Response response = null;
        try {
            response = Http.upload(url, params, header, timeout);
            return response;
        } catch (Exception e) {
            LOG.error("http远程调用失败:", e);
            throw e;
        } finally {
            LogRecordExecutor.getInstance(startTime, ThreadContext.getBizType()).sendHttpClientLog(url, response != null && response.isOK(),
                    LOG, LogFormater.HTTP_CLIENT_REQUEST_FORMAT, JSONUtil.toJSONString(params), JSONUtil.toJSONString(response));
        }
    }

    /**
     * Same result handling as the timeout post; inenc and reenc are passed through and not logged.
     */
    public static String post(String url, Map<String, Object> params,
                              String inenc, String reenc) {
        Long startTime = TraceUtil.traceStart(ThreadContext.getTraceId());
        String response = null;
        try {
            return response = Http.post(url, params, inenc, reenc);
        } catch (Exception e) {
            LOG.error("http远程调用失败:", e);
            throw e;
        } finally {
            LogRecordExecutor.getInstance(startTime, ThreadContext.getBizType()).sendHttpClientLog(url, response != null,
                    LOG, LogFormater.HTTP_CLIENT_REQUEST_FORMAT, JSONUtil.toJSONString(params), response);
        }
    }

    /**
     * The XML body itself is the request summary.
     */
    public static Response postXML(String url, String xml, int timeout) {
        Long startTime = TraceUtil.traceStart(ThreadContext.getTraceId());
        Response response = null;
        try {
            response = Http.postXML(url, xml, timeout);
            return response;
        } catch (Exception e) {
            LOG.error("http远程调用失败:", e);
            throw e;
        } finally {
            LogRecordExecutor.getInstance(startTime, ThreadContext.getBizType()).sendHttpClientLog(url, response != null && response.isOK(),
                    LOG, LogFormater.HTTP_CLIENT_REQUEST_FORMAT, JSONUtil.toJSONString(xml), JSONUtil.toJSONString(response));
        }
    }
}
