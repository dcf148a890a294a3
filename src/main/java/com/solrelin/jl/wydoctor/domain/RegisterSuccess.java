/*
 * Carries a string data payload next to the success flag, message and code.
 */
package com.solrelin.jl.wydoctor.domain;

public class RegisterSuccess {
    private static final String TAG = RegisterSuccess.class.getSimpleName();

    public boolean success;
    public String message;
    public String code;
    public String data;

}
