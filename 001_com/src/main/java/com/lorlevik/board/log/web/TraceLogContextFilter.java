/*
 * Servlet filter that wraps each request, runs the rest of the chain, then sends one access log
 * record for it. Timing starts from the trace id already in the MDC. When the chain finishes or
 * throws, success is taken from the HTTP status. The request parameters, plus a "payload" entry
 * holding the body of non-multipart, non-binary requests, are serialized and sent with the body
 * kept in ThreadContext. TraceUtil.traceEnd then closes the trace.
 */
package com.lorlevik.board.log.web;

import brave.Tracer;

import com.lorlevik.board.log.LogFormater;
import com.lorlevik.board.log.LogRecordExecutor;
import com.lorlevik.board.log.ThreadContext;
import com.lorlevik.board.log.TraceLogConstants;
import com.lorlevik.board.log.TraceUtil;
import com.lorlevik.board.log.util.HttpRequestUtil;
import com.lorlevik.board.log.util.JSONUtil;

import java.io.IOException;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * <p>
 * 初始化请求日志上下文
 * </p>
 *
 */

@Order(Ordered.HIGHEST_PRECEDENCE + 10)
public class TraceLogContextFilter extends OncePerRequestFilter {
    /**
     * Passed to the log record. Warnings inside this class go to the inherited logger instead.
     */
    public static final Logger LOG = LoggerFactory.getLogger(TraceLogContextFilter.class);

    @Autowired
    private Tracer tracer;

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response,
                                    FilterChain filterChain) throws ServletException, IOException {
        // The wrapper goes down the chain so that fillMoreParamMap, which only reads a payload
        // from a TraceLogRequestWrapper, can read it afterwards.
        TraceLogRequestWrapper wrapper = new TraceLogRequestWrapper(request);
        String traceId = MDC.get(TraceLogConstants.TRACE_ID_KEY);
        long traceStart = TraceUtil.traceStart(traceId);
        try {
            filterChain.doFilter(wrapper, response);
        } finally {
            // Whether or not a response body was recorded, the result comes from the status,
            // where anything other than 200 counts as failure.
            Boolean result = false;
            // Filled elsewhere during the request and logged as is. Whether it is blank does not
            // change the outcome: status 200 is success, and 500 or 302 is failure.
            String responseBody = ThreadContext.getResponseBody();
            if (StringUtils.isNotBlank(responseBody)) {
                // 手动调用接口失败场景,获取不到对应的response
                result = response.getStatus() == 200;
            } else {
                // 一些场景,例如网关返回的错误，response中body丢失, 只能获取statusCode
                result = response.getStatus() == 200;
            }
            Map<String, String> paramMap = HttpRequestUtil.getParamterMap(wrapper);
            //记录请求内容和 响应内容
            fillMoreParamMap(wrapper,paramMap);
            LogRecordExecutor.getInstance(traceStart, ThreadContext.getBizType()).sendHttpClientLog(wrapper.getRequestURI(), result, LOG,
                    LogFormater.HTTP_CLIENT_RESPONSE_FORMAT,JSONUtil.toJSONString(paramMap),responseBody);
            TraceUtil.traceEnd();
        }
    }

    private void fillMoreParamMap(HttpServletRequest request, Map<String, String> paramMap) {
        // Content types such as "multipart/form-data; boundary=x" or "image/png" skip the payload;
        // "application/json" or a missing type include it.
        if (request instanceof TraceLogRequestWrapper && !isMultipart(request)
                && !isBinaryContent(request)) {
            TraceLogRequestWrapper wrapper = (TraceLogRequestWrapper) request;
            try {
                // Falls back to UTF-8 when the request declares no encoding.
                String charEncoding = wrapper.getCharacterEncoding() != null ? wrapper
                        .getCharacterEncoding() : "UTF-8";
                paramMap.put("payload", new String(wrapper.toByteArray(), charEncoding));
            } catch (Exception ex) {
                // A decoding failure only drops the payload; the log record is still sent.
                logger.warn("Failed to parse request payload", ex);
            }
        }
    }

    private boolean isBinaryContent(HttpServletRequest request) {
        // A missing content type counts as non-binary, so the payload is still attempted.
        if (request.getContentType() == null) {
            return false;
        }
        return request.getContentType().startsWith("image")
                || request.getContentType().startsWith("video")
                || request.getContentType().startsWith("audio");
    }

    private boolean isMultipart(HttpServletRequest request) {
        return request.getContentType() != null
                && request.getContentType().startsWith("multipart/form-data");
    }

}
