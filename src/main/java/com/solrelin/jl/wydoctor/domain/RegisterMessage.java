/*
 * A request body built by one of two constructors, and each constructor fills a different subset
 * of fields.
 */
package com.solrelin.jl.wydoctor.domain;

public class RegisterMessage {
    private static final String TAG = RegisterMessage.class.getSimpleName();

    public String captcha;//验证码
    public String hosCode;//医院编号
    public String password;
    public String phone;
    public String account;

    /**
     * Sets captcha, hospital code, password and phone; account stays null.
     */
    public RegisterMessage(String yanzhengma, String hosCode, String pwd, String phone) {
        this.captcha = yanzhengma;
        this.hosCode = hosCode;
        this.password = pwd;
        this.phone = phone;
    }

    /**
     * Sets account, captcha and password; hosCode and phone stay null.
     */
    public RegisterMessage(String account, String yzmkeyss, String newpwdss) {
        this.captcha = yzmkeyss;
        this.password = newpwdss;
        this.account = account;
    }

}
