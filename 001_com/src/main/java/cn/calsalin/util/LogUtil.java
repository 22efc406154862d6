package cn.calsalin.util;

import org.slf4j.Logger;

/**
 * Has the same public methods as cn.dd.util.LogUtil, but the constructor and every method throw
 * java.lang.Error without logging anything.
 */
public class LogUtil {
    /**
     * Even creating an instance throws, so there is never a usable object.
     */
    public LogUtil() {
        throw new Error("Unresolved compilation problem: \n\tThe declared package \"cn.dd.util\" does not match the expected package \"cn.calsalin.util\"\n");
    }

    /**
     * Error is not an Exception, so a caller's catch (Exception e) will not stop it. A call ends
     * that code path unless Error or Throwable is caught.
     */
    public static void error(Logger logger, String sid, String message) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public static void error(Logger logger, String sid, String message, Object obj1) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public static void error(Logger logger, String sid, String message, Object obj1, Object obj2) {
        throw new Error("Unresolved compilation problem: \n");
    }

    /**
     * The arguments are never read. The Error is thrown before any formatting or null check, so
     * null or empty arguments make no difference.
     */
    public static void errorWithFormat(Logger logger, String sid, String formatStr, Object... objects) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public static void error(Logger logger, String sid, String message, Throwable throwable) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public static void warn(Logger logger, String sid, String message) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public static void warn(Logger logger, String sid, String message, Object obj1) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public static void warn(Logger logger, String sid, String message, Object obj1, Object obj2) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public static void warnWithFormat(Logger logger, String sid, String formatStr, Object... objects) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public static void warn(Logger logger, String sid, String message, Throwable throwable) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public static void info(Logger logger, String sid, String message) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public static void info(Logger logger, String sid, String message, Object obj1) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public static void info(Logger logger, String sid, String message, Object obj1, Object obj2) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public static void infoWidthFormat(Logger logger, String sid, String formatStr, Object... objects) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public static void info(Logger logger, String sid, String message, Throwable throwable) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public static void debug(Logger logger, String sid, String message) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public static void debug(Logger logger, String sid, String message, Object obj1) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public static void debug(Logger logger, String sid, String message, Object obj1, Object obj2) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public static void debugWithFormat(Logger logger, String sid, String formatStr, Object... objects) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public static void debug(Logger logger, String sid, String message, Throwable throwable) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public static void trace(Logger logger, String sid, String message) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public static void trace(Logger logger, String sid, String message, Object obj1) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public static void trace(Logger logger, String sid, String message, Object obj1, Object obj2) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public static void traceWithFormat(Logger logger, String sid, String formatStr, Object... objects) {
        throw new Error("Unresolved compilation problem: \n");
    }

    public static void trace(Logger logger, String sid, String message, Throwable throwable) {
        throw new Error("Unresolved compilation problem: \n");
    }
}
