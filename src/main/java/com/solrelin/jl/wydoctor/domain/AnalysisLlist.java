/*
 * Wraps a list of report entries; each ReportBean exposes its fields through getters only and is
 * Serializable.
 */
package com.solrelin.jl.wydoctor.domain;

import java.io.Serializable;
import java.util.List;

public class AnalysisLlist {
    public List<ReportBean> data;

    /**
     * Has no setters and no constructor arguments, so its fields can only be filled by reflection
     * or by Java deserialization.
     */
    public static class ReportBean implements Serializable {

        private String name;
        private String jcsj;
        private String reportId;
        private int status;//分析结果
        private String week;
        private String yz;
        private String id;
        private String jhsj;

        public String getName() {
            return name;
        }

        public String getJcsj() {
            return jcsj;
        }

        public String getReportId() {
            return reportId;
        }

        public int getStatus() {
            return status;
        }

        public String getYz() {
            return yz;
        }

        public String getId() {
            return id;
        }

        public String getWeek() {
            return week;
        }

        public String getJhsj() {
            return jhsj;
        }
    }

}
