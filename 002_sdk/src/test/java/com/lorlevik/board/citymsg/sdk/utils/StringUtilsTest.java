/*
 * Checks that isJsonStr accepts only text that parses to a JSON object or array: a quoted string,
 * HTML and null all give false.
 */
package com.lorlevik.board.citymsg.sdk.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StringUtilsTest {

    @Test
    void isJsonStrOnlyForObjectOrArray() {
        assertTrue(StringUtils.isJsonStr("{\"a\":1}"));
        assertTrue(StringUtils.isJsonStr("[1]"));
        assertFalse(StringUtils.isJsonStr("\"text\""));
        assertFalse(StringUtils.isJsonStr("<html>error</html>"));
        assertFalse(StringUtils.isJsonStr(null));
    }
}
