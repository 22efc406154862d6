/*
 * Writes one SLF4J log line per call at the level named by the method, and every line starts with
 * "[SID=<sid>]". Each level has five overloads. The first three take plain text, or text plus one
 * or two objects rendered with fastjson's JSONObject.toJSON. The fourth takes a "{}" template that
 * is filled here before logging, and the fifth takes text plus a Throwable whose stack trace
 * follows the message. The methods are static and share no state.
 */
package cn.dd.util;

import com.alibaba.fastjson.JSONObject;

import java.util.regex.Matcher;

import org.slf4j.Logger;

public class LogUtil {
    /**
     * error 日志
     *
     * @param logger
     * @param message
     */
    public static void error(Logger logger, String sid, String message) {
        // The SID and the message are passed as SLF4J arguments, so a "{}" inside the message is
        // printed as-is; sid "a1" and message "paid" give "[SID=a1] paid".
        logger.error("[SID={}] {}", sid, message);
    }

    public static void error(Logger logger, String sid, String message, Object obj1) {
        // toJSON runs before the logger checks its level, so the conversion costs time even when
        // error output is off; a bean whose id is 7 prints as "[SID=a1] saved: {"id":7}".
        logger.error("[SID={}] {}: {}", sid, message, JSONObject.toJSON(obj1));
    }

    public static void error(Logger logger, String sid, String message, Object obj1, Object obj2) {
        // A single space separates the two JSON renderings, e.g. "[SID=a1] moved: {"id":7}
        // {"id":8}".
        logger.error("[SID={}] {}: {} {}", sid, message, JSONObject.toJSON(obj1),JSONObject.toJSON(obj2));
    }

    public static void errorWithFormat(Logger logger, String sid, String formatStr, Object... objects) {
        // A null formatStr skips substitution and is then concatenated as the text "null", giving
        // "[SID=a1] null".
        String newMessage = formatStr;
        if (objects != null && formatStr != null) {
            for (int i = 0; i < objects.length; i++) {
                // Each argument fills the first remaining literal "{}" in turn. quoteReplacement
                // stops a "$" or "\" in an argument from being read as a group reference. Example:
                // "order {} paid {}" with "A1" and 5 gives "order A1 paid 5". Extra arguments are
                // dropped, leftover "{}" stay as text, and a null argument is written as "null".
                newMessage = newMessage.replaceFirst("\\{\\}", Matcher.quoteReplacement(String.valueOf(objects[i])));
            }
        }
        // newMessage becomes part of the SLF4J pattern rather than an argument. Its first "{}" is
        // the SID slot, and any later "{}", whether a leftover placeholder or one inside argument
        // text, stays as text because only sid is supplied.
        logger.error("[SID={}] " + newMessage, sid);
    }

    public static void error(Logger logger, String sid, String message, Throwable throwable) {
        // The prefix is built with String.format because SLF4J's (String, Throwable) overload
        // fills no placeholders; the trailing ": " comes before the stack trace the logger
        // appends, e.g. "[SID=a1] pay failed: " followed by the trace.
        String format = String.format("[SID=%s] %s: ", sid, message);
        logger.error(format, throwable);
    }

    /**
     * warn日志
     *
     * @param logger
     * @param message
     */
    public static void warn(Logger logger, String sid, String message) {
        // The warn overloads follow the error ones exactly and differ only in the logger level
        // they call.
        logger.warn("[SID={}] {}", sid, message);
    }

    public static void warn(Logger logger, String sid, String message, Object obj1) {
        logger.warn("[SID={}] {}: {}", sid, message, JSONObject.toJSON(obj1));
    }

    public static void warn(Logger logger, String sid, String message, Object obj1, Object obj2) {
        logger.warn("[SID={}] {}: {} {}", sid, message, JSONObject.toJSON(obj1),JSONObject.toJSON(obj2));
    }

    public static void warnWithFormat(Logger logger, String sid, String formatStr, Object... objects) {
        String newMessage = formatStr;
        if (objects != null && formatStr != null) {
            for (int i = 0; i < objects.length; i++) {
                // This substitution loop runs whether or not warn is enabled, because it finishes
                // before the logger is called.
                newMessage = newMessage.replaceFirst("\\{\\}", Matcher.quoteReplacement(String.valueOf(objects[i])));
            }
        }
        logger.warn("[SID={}] " + newMessage, sid);
    }

    public static void warn(Logger logger, String sid, String message, Throwable throwable) {
        String format = String.format("[SID=%s] %s: ", sid, message);
        logger.warn(format, throwable);
    }

    /**
     * info日志
     *
     * @param logger
     * @param message
     */
    public static void info(Logger logger, String sid, String message) {
        logger.info("[SID={}] {}", sid, message);
    }

    public static void info(Logger logger, String sid, String message, Object obj1) {
        logger.info("[SID={}] {}: {}", sid, message, JSONObject.toJSON(obj1));
    }
    public static void info(Logger logger, String sid, String message, Object obj1, Object obj2) {
        logger.info("[SID={}] {}: {} {}", sid, message, JSONObject.toJSON(obj1),JSONObject.toJSON(obj2));
    }

    /**
     * cn.calsalin.util.LogUtil calls this method by the name infoWidthFormat, so a rename must
     * change both classes.
     */
    public static void infoWidthFormat(Logger logger, String sid, String formatStr, Object... objects) {
        String newMessage = formatStr;
        if (objects != null && formatStr != null) {
            for (int i = 0; i < objects.length; i++) {
                newMessage = newMessage.replaceFirst("\\{\\}", Matcher.quoteReplacement(String.valueOf(objects[i])));
            }
        }
        logger.info("[SID={}] " + newMessage, sid);
    }

    public static void info(Logger logger, String sid, String message, Throwable throwable) {
        String format = String.format("[SID=%s] %s: ", sid, message);
        logger.info(format, throwable);
    }

    /**
     * debug日志
     *
     * @param logger
     * @param message
     */
    public static void debug(Logger logger, String sid, String message) {
        logger.debug("[SID={}] {}", sid, message);
    }

    public static void debug(Logger logger, String sid, String message, Object obj1) {
        // The fastjson conversion runs on every call even when debug is disabled, because Java
        // evaluates the arguments before the logger's level check.
        logger.debug("[SID={}] {}: {}", sid, message, JSONObject.toJSON(obj1));
    }

    public static void debug(Logger logger, String sid, String message, Object obj1, Object obj2) {
        logger.debug("[SID={}] {}: {} {}", sid, message, JSONObject.toJSON(obj1),JSONObject.toJSON(obj2));
    }

    public static void debugWithFormat(Logger logger, String sid, String formatStr, Object... objects) {
        String newMessage = formatStr;
        if (objects != null && formatStr != null) {
            for (int i = 0; i < objects.length; i++) {
                newMessage = newMessage.replaceFirst("\\{\\}", Matcher.quoteReplacement(String.valueOf(objects[i])));
            }
        }
        logger.debug("[SID={}] " + newMessage, sid);
    }


    public static void debug(Logger logger, String sid, String message, Throwable throwable) {
        String format = String.format("[SID=%s] %s: ", sid, message);
        logger.debug(format, throwable);
    }

    /**
     * trace日志
     *
     * @param logger
     * @param message
     */
    public static void trace(Logger logger, String sid, String message) {
        logger.trace("[SID={}] {}", sid, message);
    }

    public static void trace(Logger logger, String sid, String message, Object obj1) {
        logger.trace("[SID={}] {}: {}", sid, message, JSONObject.toJSON(obj1));
    }

    public static void trace(Logger logger, String sid, String message, Object obj1, Object obj2) {
        logger.trace("[SID={}] {}: {} {}", sid, message, JSONObject.toJSON(obj1),JSONObject.toJSON(obj2));
    }

    /**
     * 添加trace的format输出
     *
     * @param logger
     * @param sid
     * @param formatStr
     * @param objects
     */
    public static void traceWithFormat(Logger logger, String sid, String formatStr, Object... objects) {
        String newMessage = formatStr;
        if (objects != null && formatStr != null) {
            for (int i = 0; i < objects.length; i++) {
                newMessage = newMessage.replaceFirst("\\{\\}", Matcher.quoteReplacement(String.valueOf(objects[i])));
            }
        }
        // As in the other *WithFormat methods, a formatStr of "{} items" with no objects logs
        // "[SID=a1] {} items", and the "{}" stays as text.
        logger.trace("[SID={}] " + newMessage, sid);
    }

    public static void trace(Logger logger, String sid, String message, Throwable throwable) {
        String format = String.format("[SID=%s] %s: ", sid, message);
        logger.trace(format, throwable);
    }
}
