/*
 * Wraps one Data holding a type code with a float start and end.
 */
package com.solrelin.jl.wydoctor.domain;

public class XueTangArrangeEntity {

    public Data data;
    public static class Data {
        public float end;
        public int type;
        public float start;
    }
}
