/*
 * Adds a paged customer list to BaseEntity; each entry has a status, header images, days untested
 * and its latest reading.
 */
package com.solrelin.jl.wydoctor.domain;

import com.solrelin.jl.wydoctor.base.BaseEntity;

import java.util.List;

/**
 * **
 * 数据封装类
 */
public class UserEntity extends BaseEntity {

    public int allCount;
    public int pageCount;
    public int pageNum;

    public List<Data> data;


    public static class Data {

        public int status;
        public String header;
        public String cusId;
        public String headerSmall;
        public String name;
        public int untestDays;
        /**
         * Has no initialiser, so it stays null unless it is set.
         */
        public LastData lastData;


        public static class LastData {
            public float value;
            public int jcsjd; //0:凌晨 1:早上 2:中午 3:下午 4:晚上
            public String jcsj;


        }


    }


}
