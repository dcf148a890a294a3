/*
 * Serializable holder that groups XTypeData points, each a long date and a float data, under one
 * jcsjd code. The nested class is Serializable too, so the points serialize along with it.
 */
package com.solrelin.jl.wydoctor.domain;

import java.io.Serializable;
import java.util.List;

public class XueTangTypeEntity implements Serializable{

    /**
     * jcsjd : 1
     * xTypeData : [{"date":1490713779000,"data":0.156},{"date":1490367244000,"data":2.397}]
     */

    public int jcsjd;
    public List<XTypeData> xTypeData;
    public static class XTypeData implements Serializable{
        /**
         * date : 1490713779000
         * data : 0.156
         */

        public long date;
        public float data;
    }
}
