/*
 * Checks that SensitiveInfoUtils.getJson writes nested maps and lists as JSON while masking values
 * under sensitive keys. It also checks that an object that cannot be serialised falls back to its
 * toString text, and that JSONUtil turns null into an empty string.
 */
package com.lorlevik.board.log.sensitive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.lorlevik.board.log.util.JSONUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SensitiveInfoUtilsTest {

    /**
     * Its getter throws, so JSON serialisation fails and getJson is expected to return toString's
     * "broken" instead.
     */
    public static class Broken {
        public String getName() {
            throw new IllegalStateException("no");
        }

        @Override
        public String toString() {
            return "broken";
        }
    }

    @Test
    void masksSensitiveValuesAtAnyDepth() {
        Map<String, Object> user = new HashMap<>();
        user.put("userMobile", "13812345678");
        user.put("passWord", "abc");
        user.put("name", "tom");
        Map<String, Object> root = new HashMap<>();
        root.put("user", user);
        // A Long value inside a map inside a list shows that masking reaches list elements and
        // non-string values.
        root.put("list", Collections.singletonList(Collections.singletonMap("accessToken", 1234567890L)));

        JSONObject json = JSONObject.parseObject(SensitiveInfoUtils.getJson(root));
        JSONObject parsedUser = json.getJSONObject("user");
        // The expected masks keep the first 3 and last 4 characters: the 11-digit mobile hides 4
        // (138****5678), the 10-digit token hides 3 (123***7890), and the 3-character password
        // becomes ***.
        assertEquals("138****5678", parsedUser.getString("userMobile"));
        assertEquals("***", parsedUser.getString("passWord"));
        assertEquals("tom", parsedUser.getString("name"));
        assertEquals("123***7890", json.getJSONArray("list").getJSONObject(0).getString("accessToken"));
    }

    @Test
    void unserializableObjectIsWrittenAsTextAndNullAsEmpty() {
        assertEquals("broken", SensitiveInfoUtils.getJson(new Broken()));
        assertEquals("", JSONUtil.toJSONString(null));
        assertTrue(JSONUtil.toJSONString("x").contains("x"));
    }
}
