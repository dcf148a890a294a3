/*
 * Read-only counters for advice, reports and customers, with monthly and total variants. With no
 * setters or constructor, each field stays 0 unless it is filled by reflection.
 */
package com.solrelin.jl.wydoctor.domain;

public class Person {


    /**
     * advice : 0
     * report : 0
     * customer : 0
     */

    private int adviceMonth;
    private int adviceTotal;
    private int reportMonth;
    private int reportTotal;
    private int advice;
    private int report;
    private int customer;

    public int getAdviceMonth() {
        return adviceMonth;
    }

    public int getAdviceTotal() {
        return adviceTotal;
    }

    public int getReportMonth() {
        return reportMonth;
    }

    public int getReportTotal() {
        return reportTotal;
    }

    public int getAdvice() {
        return advice;
    }

    public int getReport() {
        return report;
    }

    public int getCustomer() {
        return customer;
    }
}
