/*
 * Public-field holder for one user row: cusId kept as a String, name, two header strings,
 * untestDays and status, plus a nested LastData with jcsjd, a String jcsj and a float value.
 */
package com.solrelin.jl.wydoctor.domain;

public class XtUserEntity {

    /**
     * cusId : 10001
     * name : 测试
     * header : 10001_nWfp1OYAes4JuPtIOkxU
     * headerSmall : 10001_1O2jj637TQClsK879h2h
     * untestDays : 4
     * status : 1
     */

    public String cusId;
    public String name;
    public String header;
    public String headerSmall;
    public int untestDays;
    public int status;
    public LastData lastData;
    public static class LastData {
        /**
         * jcsjd : 2
         * jcsj : 1495527127000
         * value : 12.3
         */

        public int jcsjd;
        public String jcsj;
        public float value;
    }
}
