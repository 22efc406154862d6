/*
 * Flattens a servlet request's parameters into a plain map of single strings.
 */
package com.lorlevik.board.log.util;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class HttpRequestUtil {
    /**
     * 请求参数，同名的多个值以 "," 连接；返回新的可修改的 Map
     */
    public static Map<String, String> getParamterMap(HttpServletRequest request) {
        Map<String, String> paramMap = new HashMap<>();
        for (Map.Entry<String, String[]> entry : request.getParameterMap().entrySet()) {
            // Repeated names are joined, so a=1&a=2 gives "1,2".
            paramMap.put(entry.getKey(), String.join(",", entry.getValue()));
        }
        return paramMap;
    }
}
