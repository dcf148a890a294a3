/*
 * Public-field holder for a list of XtData readings plus one long date for the whole list. Each
 * XtData carries id, jcsjd, float data, dateTime, status and memo, but no date of its own.
 */
package com.solrelin.jl.wydoctor.domain;

import java.util.List;

public class XueTangFormEntity {

    /**
     * xtData : [{"id":"1","jcsjd":1,"data":0.156,"dateTime":"22:12","date":1491905380000,"status":0,"memo":"123"},{"id":"2","jcsjd":2,"data":0.1,"dateTime":"12:13","date":1491905380000,"status":1,"memo":"456"},{"id":"3","jcsjd":2,"data":0.1,"dateTime":"23:17","date":1491905380000,"status":2,"memo":"789"},{"id":"4","jcsjd":3,"data":0.1,"dateTime":"15:18","date":1491905380000,"status":2,"memo":"456"},{"id":"5","jcsjd":4,"data":0.1,"dateTime":"11:19","date":1491905380000,"status":0,"memo":"789"}]
     */

    public List<XtData > xtData;
    /**
     * The only timestamp in this class, so every item in xtData shares it.
     */
    public long date;
    public static class XtData {
        /**
         * id : 1
         * jcsjd : 1
         * data : 0.156
         * dateTime : 22:12
         * status : 0
         * memo : 123
         */

        public String id;
        public int jcsjd;
        public float data;
        public String dateTime;
        public int status;
        public String memo;
    }
}
