/*
 * Envelope for a report response: code, success and message sit beside a DataBean payload.
 * DataBean holds age, dy, gy, name, status, weight, yz, cssj and the series dataOfWeek and
 * dataOfDay, each a list of Long lists.
 */
package com.solrelin.jl.wydoctor.domain;

import java.util.List;

public class XueyaReportData {


    /**
     * code : 0
     * success : true
     * message : string
     * data : {"dataOfWeek":[[0,100],[1,80],[2,70],[3,90],[4,100],[5,120],[6,120],[10,70],[11,60]],"dataOfDay":[[0,100],[1,80],[2,70],[3,90],[4,100],[5,120],[6,120],[7,120],[8,120],[9,70],[10,80],[12,70],[13,80],[15,120],[16,70],[17,120],[20,40]],"age":2,"dy":0,"gy":0,"weight":30,"yz":"string","cssj":"2008-06-09","status":0}
     */

    public String code;
    public boolean success;
    public String message;
    public DataBean data;

    public static class DataBean {
        /**
         * dataOfWeek : [[0,100],[1,80],[2,70],[3,90],[4,100],[5,120],[6,120],[10,70],[11,60]]
         * dataOfDay : [[0,100],[1,80],[2,70],[3,90],[4,100],[5,120],[6,120],[7,120],[8,120],[9,70],[10,80],[12,70],[13,80],[15,120],[16,70],[17,120],[20,40]]
         * age : 2
         * dy : 0
         * gy : 0
         * weight : 30.0
         * yz : string
         * cssj : 2008-06-09
         * status : 0
         */

        public int age;
        public int dy;
        public int gy;
        public String name;
        public int status;
        /**
         * A double, unlike the int fields around it, so fractional values such as 30.5 are kept.
         */
        public double weight;
        public String yz;
        public String cssj;
        /**
         * In the sample each inner list is a pair, e.g. [1,80] holds 1 first and 80 second;
         * nothing here checks that a row really has two items.
         */
        public List<List<Long>> dataOfWeek;
        public List<List<Long>> dataOfDay;

        /**
         * Strings print in single quotes and every other field bare, so a null name shows as
         * name='null', while the two lists print through their own toString.
         */
        @Override
        public String toString() {
            return "DataBean{" +
                    "age=" + age +
                    ", cssj='"+cssj+'\''+
                    ", dy=" + dy +
                    ", gy=" + gy +
                    ", name='" + name + '\'' +
                    ", status=" + status +
                    ", weight=" + weight +
                    ", yz='" + yz + '\'' +
                    ", dataOfWeek=" + dataOfWeek +
                    ", dataOfDay=" + dataOfDay +
                    '}';
        }
    }

    private static final String TAG = "AnalysisLlist";

}
