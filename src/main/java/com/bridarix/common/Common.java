/*
 * Holds app-wide constants: a server address and port, plus two boolean flags.
 */
package com.bridarix.common;

public class Common {
    private static final String HOST = "203.0.113.10";
    private static final String PORT = ":80";
    public static final boolean LOGOUT = true;

    public static boolean JPUSH_DEBUG = true;
}
