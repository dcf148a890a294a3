/*
 * Adds one customer's summary to BaseEntity: counts, a rate, age and header images, plus a list of
 * dated readings in datas.
 */
package com.solrelin.jl.wydoctor.domain;

import com.solrelin.jl.wydoctor.base.BaseEntity;

import java.util.List;

/**
 * ** 数据封装类
 */
public class UserDetailEntity extends BaseEntity {

    public Data data;

    public static class Data {

        public int normal;
        public int dayOfYz;
        public int weekOfYz;
        public int high;
        public int low;
        public String headerSmall;
        public String header;
        public String cusName;
        public int controlRate;
        public int total;
        public int age;
        /**
         * Each entry carries a status, a float value, its time as a long and as text, a
         * time-of-day code and a memo.
         */
        public List<Datas> datas;

        public static class Datas {
            public int status;
            public float data;
            public long date;
            public String dateTime;
            public String id;
            public int jcsjd; //0:凌晨 1:早上 2:中午 3:下午 4:晚上
            public String memo;
        }


    }


}
