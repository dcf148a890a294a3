/*
 * Carries only a success flag, a message and a code.
 */
package com.solrelin.jl.wydoctor.domain;

public class AdiceListLock {
    private static final String TAG = AdiceListLock.class.getSimpleName();

    public boolean success;
    public String message;
    public String code;

}
