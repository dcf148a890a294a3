/*
 * data holds a name, a head image value and a doctor id, next to the success flag, message and
 * code.
 */
package com.solrelin.jl.wydoctor.domain;

public class LoginDoctorMessage {
    private static final String TAG = LoginDoctorMessage.class.getSimpleName();

    public boolean success;
    public String message;
    public String code;
    public DataBean data;

    public static class DataBean {
        public String name;
        public String headImg;
        public String docId;
    }
}
