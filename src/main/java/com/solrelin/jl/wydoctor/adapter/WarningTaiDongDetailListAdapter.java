/*
 * Shows TaiDongLists rows as a date, three time values and a total, with each time value colored
 * by its own status flag. The adapter owns its row list, which setDatas replaces before calling
 * notifyDataSetChanged. getView reuses row views through a ViewHolder tag and reads the row's
 * public fields directly. Rows have no click handling here.
 */
package com.solrelin.jl.wydoctor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.domain.TaiDongLists;

import java.util.ArrayList;
import java.util.List;

public class WarningTaiDongDetailListAdapter extends BaseAdapter {

    private Context context;
    private List<TaiDongLists> mDatas;

    public WarningTaiDongDetailListAdapter(Context context) {
        this.context = context;
        mDatas = new ArrayList<>();
    }

    @Override public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override public Object getItem(int position) {
        return mDatas == null ? null : mDatas.get(position);
    }

    @Override public long getItemId(int position) {
        // Positions double as ids, so an id names whatever row sits at that position after
        // setDatas.
        return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // With no view to recycle, the layout is inflated once and its child views are cached in a
        // ViewHolder on the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.warning_data_list_item_taidong_detail, null);
            holder = new ViewHolder();
            holder.mRlReportItem = convertView.findViewById(R.id.rl_report_item);
            holder.tvDate = convertView.findViewById(R.id.tvDate);
            holder.tvTime1 = convertView.findViewById(R.id.tvTime1);
            holder.tvTime2 = convertView.findViewById(R.id.tvTime2);
            holder.tvTime3 = convertView.findViewById(R.id.tvTime3);
            holder.tvTotal = convertView.findViewById(R.id.tvTotal);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each branch below sets both the color and the text of its view, so a recycled row never
        // keeps the previous row's color or value.
        final TaiDongLists reportBean = mDatas.get(position);
        holder.tvDate.setText(reportBean.date);

        // Status 0 gives semi-transparent black; any other status, not only 1, gives red.
        if (reportBean.time1Status == 0) {
            holder.tvTime1.setTextColor(Color.parseColor("#8A000000"));
        } else {
            holder.tvTime1.setTextColor(Color.RED);
        }

        if (reportBean.time2Status == 0) {
            holder.tvTime2.setTextColor(Color.parseColor("#8A000000"));
        } else {
            holder.tvTime2.setTextColor(Color.RED);
        }

        if (reportBean.time3Status == 0) {
            holder.tvTime3.setTextColor(Color.parseColor("#8A000000"));
        } else {
            holder.tvTime3.setTextColor(Color.RED);
        }

        // A value of 0 shows "/" instead of a number: time1 = 3 shows "3", while time1 = 0 shows
        // "/". The status color was already applied, so a "/" can still be red.
        if (reportBean.time1 != 0) {
            holder.tvTime1.setText(reportBean.time1 + "");
        } else {
            holder.tvTime1.setText("/");
        }

        if (reportBean.time2 != 0) {
            holder.tvTime2.setText(reportBean.time2 + "");
        } else {
            holder.tvTime2.setText("/");
        }

        if (reportBean.time3 != 0) {
            holder.tvTime3.setText(reportBean.time3 + "");
        } else {
            holder.tvTime3.setText("/");
        }

        // total follows the same rule, 0 becoming "/", but has no status flag, so its color is
        // whatever the layout gives it.
        if (reportBean.total != 0) {
            holder.tvTotal.setText(reportBean.total + "");
        }else {
            holder.tvTotal.setText("/");
        }


        return convertView;
    }

    public void setDatas(List<TaiDongLists> data) {
        // The adapter's own list is emptied and takes a copy of the new rows, so the caller's list
        // is never cleared; null leaves the count at 0.
        mDatas.clear();
        if (data != null) {
            mDatas.addAll(data);
        }
        notifyDataSetChanged();
    }


    /**
     * Caches one row's child views; one instance lives on each inflated row as its tag.
     */
    private static class ViewHolder {
        LinearLayout mRlReportItem;
        TextView tvDate;
        TextView tvTime1;
        TextView tvTime2;
        TextView tvTime3;
        TextView tvTotal;
    }
}
