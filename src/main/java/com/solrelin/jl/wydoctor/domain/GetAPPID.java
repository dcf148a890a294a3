/*
 * Holds a phone number and a yzm value, both set once in the constructor; the fields are
 * package-private and have no getters.
 */
package com.solrelin.jl.wydoctor.domain;

public class GetAPPID {
    private static final String TAG = GetAPPID.class.getSimpleName();

    String phone;
    String yzm;

    public GetAPPID(String phone,String yzm){
        this.phone=phone;
        this.yzm=yzm;
    }

}
