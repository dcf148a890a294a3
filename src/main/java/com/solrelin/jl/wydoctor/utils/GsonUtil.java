/*
 * Turns any object into JSON text with a default Gson.
 */
package com.solrelin.jl.wydoctor.utils;

import com.google.gson.Gson;

public class GsonUtil {

    public static String GsonString(Object object) {
        return new Gson().toJson(object);
    }
}
