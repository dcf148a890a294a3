/*
 * Its data payload is a single string, next to the usual success flag, message and code.
 */
package com.solrelin.jl.wydoctor.domain;

public class ForgetAppID {
    private static final String TAG = ForgetAppID.class.getSimpleName();

    public boolean success;
    public String message;
    public String code;
    public String data;

}
