package com.solrelin.jl.wydoctor.domain;

public class XueTangDataEntity {


    /**
     * total : 0
     * normal : 0
     * high : 0
     * low : 0
     * controlRate : 0
     * datas : {"id":"string","jcsjd":1,"data":0.165,"dateTime":"string","date":1495074916739,"status":0,"memo":"string"}
     */

    public int total;
    public int normal;
    public int high;
    public int low;
    public int controlRate;
    /**
     * A single DataBean, not a list, despite the plural name. The sample likewise shows one
     * object.
     */
    public DataBean datas;
    public static class DataBean {
        /**
         * id : string
         * jcsjd : 1
         * data : 0.165
         * dateTime : string
         * date : 1495074916739
         * status : 0
         * memo : string
         */

        public String id;
        public int jcsjd;
        public float data;
        public String dateTime;
        /**
         * A long, because values like 1495074916739 exceed the int maximum of 2147483647.
         */
        public long date;
        public int status;
        public String memo;
    }
}
