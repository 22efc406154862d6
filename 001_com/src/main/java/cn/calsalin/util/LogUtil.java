/*
 * Gives callers in the cn.calsalin.util package a logging entry point where every call ends in
 * cn.dd.util.LogUtil, so each line gets a "[SID=…]" prefix and is written at the level the method
 * name gives. How objects become JSON text, how "{}" slots are filled and how stack traces appear
 * is decided by the target class, so output changes belong there. This class only has to keep its
 * overloads and parameter order matching the target.
 */
package cn.calsalin.util;

import org.slf4j.Logger;

/**
 * Has the same public methods as cn.dd.util.LogUtil; each one calls the method of the same name
 * there.
 */
public class LogUtil {
    /**
     * The class holds no fields, so an instance carries no state; all methods are static and can
     * be called without one.
     */
    public LogUtil() {
    }

    public static void error(Logger logger, String sid, String message) {
        cn.dd.util.LogUtil.error(logger, sid, message);
    }

    /**
     * The Object overloads pass the objects through untouched; the target renders them as JSON
     * text after the message.
     */
    public static void error(Logger logger, String sid, String message, Object obj1) {
        cn.dd.util.LogUtil.error(logger, sid, message, obj1);
    }

    public static void error(Logger logger, String sid, String message, Object obj1, Object obj2) {
        cn.dd.util.LogUtil.error(logger, sid, message, obj1, obj2);
    }

    /**
     * The varargs array is forwarded as a single array, so its elements are not wrapped again; a
     * null array reaches the target as null and leaves the format string unfilled.
     */
    public static void errorWithFormat(Logger logger, String sid, String formatStr, Object... objects) {
        cn.dd.util.LogUtil.errorWithFormat(logger, sid, formatStr, objects);
    }

    /**
     * Java picks this overload over the Object one when the argument's static type is Throwable,
     * so a stack trace is logged instead of a JSON rendering.
     */
    public static void error(Logger logger, String sid, String message, Throwable throwable) {
        cn.dd.util.LogUtil.error(logger, sid, message, throwable);
    }

    public static void warn(Logger logger, String sid, String message) {
        cn.dd.util.LogUtil.warn(logger, sid, message);
    }

    public static void warn(Logger logger, String sid, String message, Object obj1) {
        cn.dd.util.LogUtil.warn(logger, sid, message, obj1);
    }

    public static void warn(Logger logger, String sid, String message, Object obj1, Object obj2) {
        cn.dd.util.LogUtil.warn(logger, sid, message, obj1, obj2);
    }

    public static void warnWithFormat(Logger logger, String sid, String formatStr, Object... objects) {
        cn.dd.util.LogUtil.warnWithFormat(logger, sid, formatStr, objects);
    }

    public static void warn(Logger logger, String sid, String message, Throwable throwable) {
        cn.dd.util.LogUtil.warn(logger, sid, message, throwable);
    }

    public static void info(Logger logger, String sid, String message) {
        cn.dd.util.LogUtil.info(logger, sid, message);
    }

    public static void info(Logger logger, String sid, String message, Object obj1) {
        cn.dd.util.LogUtil.info(logger, sid, message, obj1);
    }

    public static void info(Logger logger, String sid, String message, Object obj1, Object obj2) {
        cn.dd.util.LogUtil.info(logger, sid, message, obj1, obj2);
    }

    /**
     * This method is spelled infoWidthFormat to match the target, unlike the other *WithFormat
     * methods, so callers must use this spelling.
     */
    public static void infoWidthFormat(Logger logger, String sid, String formatStr, Object... objects) {
        cn.dd.util.LogUtil.infoWidthFormat(logger, sid, formatStr, objects);
    }

    public static void info(Logger logger, String sid, String message, Throwable throwable) {
        cn.dd.util.LogUtil.info(logger, sid, message, throwable);
    }

    public static void debug(Logger logger, String sid, String message) {
        cn.dd.util.LogUtil.debug(logger, sid, message);
    }

    public static void debug(Logger logger, String sid, String message, Object obj1) {
        cn.dd.util.LogUtil.debug(logger, sid, message, obj1);
    }

    public static void debug(Logger logger, String sid, String message, Object obj1, Object obj2) {
        cn.dd.util.LogUtil.debug(logger, sid, message, obj1, obj2);
    }

    public static void debugWithFormat(Logger logger, String sid, String formatStr, Object... objects) {
        cn.dd.util.LogUtil.debugWithFormat(logger, sid, formatStr, objects);
    }

    public static void debug(Logger logger, String sid, String message, Throwable throwable) {
        cn.dd.util.LogUtil.debug(logger, sid, message, throwable);
    }

    /**
     * Trace calls go to the logger's trace level, the finest one SLF4J offers, and the logger
     * drops them when that level is off.
     */
    public static void trace(Logger logger, String sid, String message) {
        cn.dd.util.LogUtil.trace(logger, sid, message);
    }

    public static void trace(Logger logger, String sid, String message, Object obj1) {
        cn.dd.util.LogUtil.trace(logger, sid, message, obj1);
    }

    public static void trace(Logger logger, String sid, String message, Object obj1, Object obj2) {
        cn.dd.util.LogUtil.trace(logger, sid, message, obj1, obj2);
    }

    public static void traceWithFormat(Logger logger, String sid, String formatStr, Object... objects) {
        cn.dd.util.LogUtil.traceWithFormat(logger, sid, formatStr, objects);
    }

    public static void trace(Logger logger, String sid, String message, Throwable throwable) {
        cn.dd.util.LogUtil.trace(logger, sid, message, throwable);
    }
}
