/*
 * data carries a doctor id and a name, next to the success flag, message and code.
 */
package com.solrelin.jl.wydoctor.domain;

public class LoginResult {
    private static final String TAG = LoginResult.class.getSimpleName();

    public boolean success;
    public String message;
    public String code;

    public DataBean data;

    public static class DataBean {

        public String docId;
        public String name;

    }

}
