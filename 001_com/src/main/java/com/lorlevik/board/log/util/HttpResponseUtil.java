package com.lorlevik.board.log.util;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

public class HttpResponseUtil {
    public static String getResult(HttpServletResponse response) {
        try {
            final PrintWriter output = response.getWriter();
            byte[] responseArray = output.toString().getBytes();
            // 输出响应结果
            String rspResult = new String(responseArray, "UTF-8");
            return rspResult;
        } catch (IOException e) {
            // Returns an empty string instead of throwing, so callers never get null from an
            // IOException.
            return "";
        }
    }
}
