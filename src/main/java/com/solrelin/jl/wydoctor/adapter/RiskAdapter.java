package com.solrelin.jl.wydoctor.adapter;

import android.content.Context;

import com.solrelin.jl.wydoctor.R;

import java.util.List;

/**
 * Shows each risk factor as a label cell of the grid.
 */
public class RiskAdapter extends DutuAdapter {

    public RiskAdapter(Context context, List<String> datas) {
        super(context, datas, R.layout.item_risk);
    }
}
