/*
 * Wraps a servlet request so that the body bytes read through it stay available for logging
 * afterwards.
 */
package com.lorlevik.board.log.web;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.util.ContentCachingRequestWrapper;

/**
 * 缓存请求体的包装，toByteArray 返回处理方已读取的请求体
 */
public class TraceLogRequestWrapper extends ContentCachingRequestWrapper {

    public TraceLogRequestWrapper(HttpServletRequest request) {
        super(request);
    }

    public byte[] toByteArray() {
        // Holds only what the handler has already read from the body stream, so it is empty before
        // the body is read.
        return getContentAsByteArray();
    }
}
