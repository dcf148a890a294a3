/*
 * Formats millisecond timestamps into date and time strings with four fixed patterns, using the
 * default time zone and locale.
 */
package com.solrelin.jl.wydoctor.utils;

import java.text.SimpleDateFormat;

/**
 * 用于转换时间的工具类
 */
public class TimeUtils {

    public static String transForDate(long date){
        // A new SimpleDateFormat on each call means callers never share one formatter, which is
        // not thread-safe. format accepts the long as a Number of epoch milliseconds.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(date);
    }

    public static String transForDate1(long date){
        SimpleDateFormat format = new SimpleDateFormat("MM/dd");
        return format.format(date);
    }

    public static String transForDate2(long date){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    public static String transForDate3(long date){
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(date);
    }

}
