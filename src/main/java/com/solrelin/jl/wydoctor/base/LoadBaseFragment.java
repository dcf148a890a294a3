/*
 * A base fragment whose subclasses build their view in initView and fill it in initData. Android
 * calls onAttach, then onCreateView, then onViewCreated, and that lifecycle order sets mContext
 * before either hook runs.
 */
package com.solrelin.jl.wydoctor.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * mContext is set before initView builds the view; initData runs once the view exists.
 */
public abstract class LoadBaseFragment extends Fragment {
    protected Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Whatever initView returns becomes the fragment's view. If it returns null, onViewCreated
        // is not called, so initData never runs.
        return initView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    protected abstract View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void initData();
}
