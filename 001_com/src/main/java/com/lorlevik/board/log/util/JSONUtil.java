/*
 * Turns an object into JSON through SensitiveInfoUtils; null gives an empty string.
 */
package com.lorlevik.board.log.util;

import com.lorlevik.board.log.sensitive.SensitiveInfoUtils;

public class JSONUtil {

    public static String toJSONString(Object object) {
        if(object == null) return "";
        return SensitiveInfoUtils.getJson(object);
    }
}
