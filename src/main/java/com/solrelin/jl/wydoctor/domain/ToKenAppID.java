/*
 * Its data payload is a single string, next to the success flag, message and code.
 */
package com.solrelin.jl.wydoctor.domain;

public class ToKenAppID {
    private static final String TAG = ToKenAppID.class.getSimpleName();

    public boolean success;
    public String message;
    public String code;

    public String data;

}
