/*
 * Holds one report's detail: patient values, result and plan fields, and three sample series.
 */
package com.solrelin.jl.wydoctor.domain;

import java.util.List;

public class TaijianDetail {

    public String message;
    public boolean success;
    public DataBean data;

    public static class DataBean {

        public int age;
        public String txy;
        public int td;
        public String xy;
        public String yz;
        public int tx;
        public float weight;

        public int resultOption;

        public String jhsj;
        public String jhh;
        public String resultDetail;
        public String zxsj;

        public int status;
        public String name;
        public String reportId;
        public int jhsc;

        /**
         * Each inner list holds several numbers per sample, while dataOfTd is flat;
         * FetalMonitoringBean uses the same shapes.
         */
        public List<List<Double>> dataOfTxl;
        public List<List<Double>> dataOfGs;
        public List<Double> dataOfTd;

    }
}
