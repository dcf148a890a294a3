/*
 * One dated record with three counts, a status for each count, a total, and its week and day.
 */
package com.solrelin.jl.wydoctor.domain;

public class TaiDongLists {

    public int time3;
    public int time3Status;
    public int time1Status;
    public int time2Status;
    public int total;
    public String date;
    public int time1;
    public int time2;
    public int week;
    public int day;

}
