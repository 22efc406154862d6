/*
 * String helpers: an emptiness test that treats null like "", and a JSON test built on fastjson's
 * JSON.parse.
 */
package com.lorlevik.board.citymsg.sdk.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 能解析为 JSON 对象或数组时返回 true
     */
    public static boolean isJsonStr(String str) {
        if (isEmpty(str)) {
            return false;
        }
        try {
            Object json = JSON.parse(str);
            // A quoted string or a number parses to a non-container value and gives false. Text
            // that fails to parse throws, and the catch turns that into false.
            return json instanceof JSONObject || json instanceof JSONArray;
        } catch (Exception e) {
            return false;
        }
    }
}
