/*
 * Holds a phone number and password set by the constructor; because it is Serializable, the
 * password is written with any serialized copy.
 */
package com.solrelin.jl.wydoctor.domain;

import java.io.Serializable;

public class LoginMessage implements Serializable {
    private static final String TAG = LoginMessage.class.getSimpleName();

    public String phonenumber;
    public String password;

    public LoginMessage(String number, String pwd) {
        this.phonenumber = number;
        this.password = pwd;
    }

}
