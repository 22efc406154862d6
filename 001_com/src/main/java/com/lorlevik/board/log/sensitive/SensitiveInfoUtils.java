/*
 * Turns objects into JSON with fastjson and masks string and number values whose property name
 * contains one of the listed words, ignoring case.
 */
package com.lorlevik.board.log.sensitive;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.ValueFilter;

import org.apache.commons.lang3.StringUtils;

/**
 * 日志敏感信息脱敏
 */
public class SensitiveInfoUtils {

    private static final String[] SENSITIVE_NAMES = {"password", "token", "secret", "mobile", "phone", "idcard", "bankcard"};

    /**
     * 属性名含敏感词(忽略大小写)的值被脱敏，任意层级
     */
    private static final ValueFilter SENSITIVE_FILTER = (object, name, value) -> {
        // Only scalar values are masked, so "userMobile":"13812345678" matches "mobile" and is
        // masked; a Map or bean under such a name is not masked as a whole.
        if (name != null && (value instanceof CharSequence || value instanceof Number) && isSensitive(name)) {
            // A masked number is written as a JSON string, because the filter returns text in
            // place of the number.
            return mask(String.valueOf(value));
        }
        return value;
    };

    /**
     * 对象转 JSON 并脱敏；无法序列化的对象输出 String.valueOf(object)，从不抛出异常
     */
    public static String getJson(Object object) {
        try {
            return JSON.toJSONString(object, SENSITIVE_FILTER);
        } catch (Exception e) {
            // Any serialization exception falls back to String.valueOf, so logging never fails on
            // an odd argument.
            return String.valueOf(object);
        }
    }

    private static boolean isSensitive(String name) {
        String lower = name.toLowerCase();
        for (String sensitive : SENSITIVE_NAMES) {
            if (lower.contains(sensitive)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 长度大于 7 时保留前 3 位和后 4 位，其余为 *；否则全部为 *
     */
    private static String mask(String value) {
        int length = value.length();
        if (length > 7) {
            // For "13812345678" (11 characters) this keeps "138", adds 11 − 7 = 4 stars and keeps
            // "5678", giving "138****5678"; a 7-character value becomes "*******".
            return value.substring(0, 3) + StringUtils.repeat('*', length - 7) + value.substring(length - 4);
        }
        return StringUtils.repeat('*', length);
    }
}
