/*
 * Public-field holder pairing a type code with a float start and end.
 */
package com.solrelin.jl.wydoctor.domain;

public class XtEntity {
    public int type;
    public float start;
    public float end;
}
