/*
 * Patient details for a video session; the pregnancy week and the remaining days are held as
 * separate ints.
 */
package com.solrelin.jl.wydoctor.domain;

public class VideoDetail {

    public String userName;
    public String yqhbz;
    public String gwxx;
    public String zxlx;
    public String problemms;
    public String fjtp;
    public int userAge;
    public int gestationalWeek; // 孕周
    public int weekDys;  //孕周余天

}
