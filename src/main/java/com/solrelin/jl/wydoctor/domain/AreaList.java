/*
 * Holds a list of area entries next to the success flag, message and code.
 */
package com.solrelin.jl.wydoctor.domain;

import java.util.List;

public class AreaList {
    private static final String TAG = AreaList.class.getSimpleName();

    public boolean success;
    public String message;
    public String code;

    public List<DataBean> data;

    /**
     * Each entry holds a number, a name, a type, a display index and a parent number.
     */
    public static class DataBean {
        public String baseName;
        public String baseNo;
        public int showIndex;
        public int baseType;
        public String parentNo;
    }

}
