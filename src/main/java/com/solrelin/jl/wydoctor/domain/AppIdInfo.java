/*
 * Pairs an app id with a captcha string in two public fields.
 */
package com.solrelin.jl.wydoctor.domain;

public class AppIdInfo {

    public String appId;
    public String captcha;

}
