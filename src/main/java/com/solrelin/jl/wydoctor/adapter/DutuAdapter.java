/*
 * Backs a list or grid with a list of strings. It inflates the row layout only for new rows and
 * reuses recycled ones. getView casts the row root itself to TextView, so any layout passed in
 * must have a TextView as its root. RiskAdapter uses the protected constructor to supply its own
 * layout.
 */
package com.solrelin.jl.wydoctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrelin.jl.wydoctor.R;

import java.util.List;

/**
 * One text row per sentence of the chosen result category; the activity handles the clicks.
 */
public class DutuAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept by reference, so changes to the caller's list appear after notifyDataSetChanged.
     */
    private List<String> mDatas;
    private int itemLayout;

    public DutuAdapter(Context context, List<String> datas) {
        this(context, datas, R.layout.item_dutu);
    }

    /** itemLayout: a TextView row. */
    protected DutuAdapter(Context context, List<String> datas, int itemLayout) {
        this.context = context;
        this.mDatas = datas;
        this.itemLayout = itemLayout;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getItem and getView are not reached for it.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, itemLayout, null);
        }
        ((TextView) convertView).setText(mDatas.get(position));
        return convertView;
    }
}
