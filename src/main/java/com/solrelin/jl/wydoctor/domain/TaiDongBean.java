/*
 * Holds patient details, a list of daily TaiDongLists records, and day and week values.
 */
package com.solrelin.jl.wydoctor.domain;

import java.util.List;

public class TaiDongBean {

    public int age;
    public String hosName;
    public String name;
    public String phone;
    public List<TaiDongLists> data;
    public int day;
    public int week;

}
