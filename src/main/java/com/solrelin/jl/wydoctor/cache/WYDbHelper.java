/*
 * A single SQLite helper for the local database "wydoctor.db" at version 1. getInstance creates it
 * once, and onCreate builds its five tables the first time the database is opened.
 */
package com.solrelin.jl.wydoctor.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local cache of chat messages and blood-sugar data.
 */
public class WYDbHelper extends SQLiteOpenHelper {
    private static WYDbHelper instance;

    private WYDbHelper(Context context) {
        super(context, "wydoctor.db", null, 1);
    }

    public static synchronized WYDbHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is stored rather than the caller's, so the shared instance
            // does not keep an activity alive.
            instance = new WYDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Times and dates are INTEGER columns. No table has a key or index, so duplicate rows are
        // accepted.
        db.execSQL("create table consultation(id TEXT, user TEXT, session_id TEXT, sender TEXT, sender_img TEXT, type INTEGER, time INTEGER, content TEXT)");
        db.execSQL("create table xuetang_sessionid(user TEXT, sessionId TEXT)");
        db.execSQL("create table xuetang(id TEXT, user TEXT, data REAL, date INTEGER, jcsjd INTEGER, status INTEGER)");
        db.execSQL("create table xuetang_total(user TEXT, controlRate INTEGER, high INTEGER, low INTEGER, normal INTEGER, total INTEGER)");
        // end is quoted because END is an SQL keyword.
        db.execSQL("create table xuetang_control(user TEXT, start REAL, \"end\" REAL, type INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
