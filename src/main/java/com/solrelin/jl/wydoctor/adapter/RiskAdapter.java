package com.solrelin.jl.wydoctor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows each risk factor as a label cell of the grid.
 */
public class RiskAdapter extends BaseAdapter {

    private Context context;
    private List<String> mDatas;

    public RiskAdapter(Context context, List<String> datas) {
        this.context = context;
        this.mDatas = datas;
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = (TextView) convertView;
        if (tv == null) {
            tv = new TextView(context);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(8, 8, 8, 8);
            tv.setTextColor(Color.parseColor("#FF7CA4"));
            tv.setBackgroundColor(Color.parseColor("#FFF0F5"));
        }
        tv.setText(mDatas.get(position));
        return tv;
    }
}
