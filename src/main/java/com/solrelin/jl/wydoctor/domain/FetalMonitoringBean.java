/*
 * Holds one fetal monitoring result: a status envelope plus a DataBean with patient details, the
 * current and previous analysis, plan fields and three monitoring series.
 */
package com.solrelin.jl.wydoctor.domain;

import java.util.List;

public class FetalMonitoringBean {
    private static final String TAG = FetalMonitoringBean.class.getSimpleName();

    public String message;
    public boolean success;
    public String code;
    public DataBean data;

    public static class DataBean {

        public String memo;
        public int age;

        public int week;
        public int status;
        public int reportStatus;

        public String resultDetail;
        /**
         * The previous* fields keep the earlier result beside the current resultDetail.
         */
        public String previousResultDetail;
        public String previousResultId;
        public int resultOption;

        public String jhsj;
        public String jhh;
        public int jhsc;
        public String zxsj;
        public String consultationTime;

        public List<String> riskFactors;
        public List<String> riskNames;

        public String husMobile;
        public String yfMobile;

        /**
         * In dataOfTxl and dataOfGs each inner list is one sample of several numbers, while
         * dataOfTd is a flat list of single values.
         */
        public List<List<Double>> dataOfTxl;
        public List<List<Double>> dataOfGs;
        public List<Double> dataOfTd;
        public String reportId;

        public int connerType;
        public int pregnantWeek;
        public int previousHours;
        public String yz;
        public String name;

    }
}
