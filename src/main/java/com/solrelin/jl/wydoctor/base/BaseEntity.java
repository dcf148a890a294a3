package com.solrelin.jl.wydoctor.base;

import java.io.Serializable;

/**
 * The envelope every reply carries; Gson fills the subclasses.
 */
public class BaseEntity implements Serializable {
    public boolean success;
    public String code;
    public String message;
}
