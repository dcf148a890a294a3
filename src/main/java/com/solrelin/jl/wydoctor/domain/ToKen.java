/*
 * Carries only a success flag, a message and a code, with no data.
 */
package com.solrelin.jl.wydoctor.domain;

public class ToKen {
    private static final String TAG = ToKen.class.getSimpleName();

    public boolean success;
    public String message;
    public String code;

}
