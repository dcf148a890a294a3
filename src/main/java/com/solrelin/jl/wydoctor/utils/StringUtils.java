/*
 * Null-tolerant emptiness checks; whitespace such as " " counts as not empty.
 */
package com.solrelin.jl.wydoctor.utils;

public class StringUtils {

    /**
     * Null or "" is empty.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
}
