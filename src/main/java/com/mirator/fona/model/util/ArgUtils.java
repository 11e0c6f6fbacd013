/*
 * Argument guards that throw IllegalArgumentException with the caller's message when an object is
 * null or a condition is false.
 */
package com.mirator.fona.model.util;

public class ArgUtils {
    public static void checkArgNotNull(Object obj, String msgOnError) {
        if (obj == null) throw new IllegalArgumentException(msgOnError);
    }

    public static void checkArg(boolean condition, String msgOnError) {
        if (!condition) throw new IllegalArgumentException(msgOnError);
    }
}
