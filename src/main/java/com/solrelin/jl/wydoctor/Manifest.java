/*
 * Holds the app's custom push message permission name as a string constant.
 */
package com.solrelin.jl.wydoctor;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.solrelin.jl.wydoctor.permission.JPUSH_MESSAGE";
  }
}
