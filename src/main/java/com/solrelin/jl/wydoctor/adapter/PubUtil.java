/*
 * Holds only a private tag string set to the class's simple name.
 */
package com.solrelin.jl.wydoctor.adapter;

public class PubUtil {

    private static final String TAG = PubUtil.class.getSimpleName();
}
