/*
 * Holds one report; it is Serializable together with its DataBean, so the whole object can be
 * serialized as one graph.
 */
package com.solrelin.jl.wydoctor.domain;

import java.io.Serializable;

public class ReportData implements Serializable {
    private static final String TAG = AnalysisLlist.class.getSimpleName();

    public String message;
    public boolean success;
    public String code;
    public DataBean data;

    /**
     * A non-static inner class: serializing it also writes the enclosing ReportData, which works
     * because that class is Serializable too.
     */
    public class DataBean implements Serializable {
        public String reportId;
        public String name;
        public int age;
        public String yz;
        public double weight;
        public String xy;
        public int tx;//胎心
        public String txy;//胎心异常 //（1加速 2减速 3变异）英语文字表示
        public int td;

        /**
         * Prints all nine DataBean fields.
         */
        @Override
        public String toString() {
            return "DataBean{" +
                    "reportId='" + reportId + '\'' +
                    ", name='" + name + '\'' +
                    ", age=" + age +
                    ", yz='" + yz + '\'' +
                    ", weight=" + weight +
                    ", xy='" + xy + '\'' +
                    ", tx=" + tx +
                    ", txy='" + txy + '\'' +
                    ", td=" + td +
                    '}';
        }
    }


}
