/*
 * Its data is a single string, next to the success flag, message and code.
 */
package com.solrelin.jl.wydoctor.domain;

public class RegistYZM {

    public boolean success;
    public String message;
    public String code;
    public String data;
}
