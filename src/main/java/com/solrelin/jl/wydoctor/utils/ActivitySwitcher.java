/*
 * Launches activities with Intents built from the Context passed to each call, reached through one
 * lazily created shared instance. Every gotoActivity overload sets FLAG_ACTIVITY_CLEAR_TOP, and
 * the overloads differ only in the extras they attach; gotoLoginActivity starts the login screen
 * with no flags or extras.
 */
package com.solrelin.jl.wydoctor.utils;

import android.content.Context;
import android.content.Intent;

import com.solrelin.jl.wydoctor.activity.LoginActivity;

/**
 * 用于快速切换
 */
public class ActivitySwitcher {

    private static ActivitySwitcher instance = null;

    public Context context;

    private ActivitySwitcher() {

    }

    public static ActivitySwitcher getInstance() {
        if(instance == null) {
            instance = new ActivitySwitcher();
        }

        return instance;
    }


    /**
     * Unlike the overloads below, no flags are set, so this launch follows the target's default
     * behaviour.
     */
    public void gotoLoginActivity(Context context) {
        Intent i = new Intent(context, LoginActivity.class);
        context.startActivity(i);
    }

    public void gotoActivity(Context context,  Class c){
        Intent intent = new Intent(context, c);
        // With CLEAR_TOP, if the target already runs in this task, the activities above it are
        // closed rather than a copy being added on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public void gotoActivity(Context context,  Class c, int refreshTab){
        Intent intent = new Intent(context, c);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Stored as an int extra under "tab"; the target must read it with that key and type.
        intent.putExtra("tab", refreshTab);
        context.startActivity(intent);
    }

    public void gotoActivity(Context context,  Class c, boolean jc){
        Intent intent = new Intent(context, c);
        intent.putExtra("jc", jc);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public void gotoActivity(Context context,  Class c, String cusId, String name){
        Intent intent = new Intent(context, c);
        intent.putExtra("cusId", cusId);
        intent.putExtra("name", name);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Each extra keeps its Java type (float, long, int, String, String), so the target must read
     * every one with the matching key and typed getter.
     */
    public void gotoActivity(Context context,  Class c, float data, long date, int jcsjd,
                             String memo, String dateTime){
        Intent intent = new Intent(context, c);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("data", data);
        intent.putExtra("date", date);
        intent.putExtra("jcsjd", jcsjd);
        intent.putExtra("memo", memo);
        intent.putExtra("dateTime", dateTime);
        context.startActivity(intent);
    }



}
