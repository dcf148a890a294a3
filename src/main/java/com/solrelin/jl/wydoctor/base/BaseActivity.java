/*
 * A base for the app's screens: subclasses give a layout id and three setup hooks, which onCreate
 * runs after the layout is in place, and startNewActivity opens another screen and can close this
 * one.
 */
package com.solrelin.jl.wydoctor.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * onCreate sets the layout from setContent(), then runs initView, initListener and initData in
 * that order.
 */
public abstract class BaseActivity extends com.bridarix.view.activity.BaseActivity {
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is set before setContentView and the hooks, so initView and the later hooks can
        // already use it.
        context = this;
        setContentView(setContent());
        initView();
        initListener();
        initData();
    }

    public abstract int setContent();

    public abstract void initView();

    public abstract void initListener();

    public abstract void initData();

    protected void startNewActivity(Class<?> cls, boolean finishSelf) {
        startActivity(new Intent(this, cls));
        if (finishSelf) {
            finish();
        }
    }
}
