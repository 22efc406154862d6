/*
 * Reads the response body cached by a ContentCachingResponseWrapper and decodes it as UTF-8.
 */
package com.lorlevik.board.log.util;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.util.ContentCachingResponseWrapper;
import org.springframework.web.util.WebUtils;

public class HttpResponseUtil {
    public static String getResult(HttpServletResponse response) {
        try {
            // 响应体只能从 ContentCachingResponseWrapper 的缓存读取，未包装时为空
            final ContentCachingResponseWrapper output = WebUtils.getNativeResponse(response, ContentCachingResponseWrapper.class);
            byte[] responseArray = output != null ? output.getContentAsByteArray() : new byte[0];
            // 输出响应结果
            return new String(responseArray, "UTF-8");
        } catch (IOException e) {
            // The String constructor that takes a charset name declares
            // UnsupportedEncodingException, which is an IOException. It is mapped to an empty
            // string, like a missing body.
            return "";
        }
    }
}
