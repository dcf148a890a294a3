/*
 * Holds a list of hospitals; each entry has a base number, a name and a code.
 */
package com.solrelin.jl.wydoctor.domain;

import java.util.List;

public class Hosptal {
    private static final String TAG = Hosptal.class.getSimpleName();

    public boolean success;
    public String message;
    public String code;
    public List<DataBean> data;

    public static class DataBean {
        public String baseNo;
        public String hosName;
        public String hosCode;
    }

}
