/*
 * Shows a list of WarningData rows as a name, a week-plus-day value, a check time, a pulse and a
 * hypertensionVal/hypotensionVal pair whose out-of-range numbers turn red. The adapter owns its
 * row list: setDatas replaces it, addDatas appends to it, and each then calls
 * notifyDataSetChanged. getView reuses row views through a ViewHolder tag and builds a colored
 * span string for the pair. A row tap opens WarningXueYaDeatilActivity with the row under the
 * "data" extra.
 */
package com.solrelin.jl.wydoctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.activity.WarningXueYaDeatilActivity;
import com.solrelin.jl.wydoctor.domain.WarningData;
import com.solrelin.jl.wydoctor.fragment.WarningDataXueYaListFragment;

import java.util.ArrayList;
import java.util.List;

public class WarningDataXueYaListAdapter extends BaseAdapter {

    private Context context;
    private List<WarningData> mDatas;
    private WarningDataXueYaListFragment warningDataXueYaListFragment;

    public WarningDataXueYaListAdapter(Context context,
        WarningDataXueYaListFragment warningDataXueYaListFragment) {
        this.context = context;
        mDatas = new ArrayList<>();
        this.warningDataXueYaListFragment = warningDataXueYaListFragment;
    }

    @Override public int getCount() {
        // Null-safe, though setDatas keeps the adapter's own list and shows null as empty.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override public Object getItem(int position) {
        return mDatas == null ? null : mDatas.get(position);
    }

    @Override public long getItemId(int position) {
        // Positions double as ids, so an id follows the position rather than the row when setDatas
        // replaces the list.
        return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // With no view to recycle, the layout is inflated once and its child views are cached in a
        // ViewHolder on the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.warning_data_list_item_xueya, null);
            holder = new ViewHolder();
            holder.mRlReportItem = convertView.findViewById(R.id.rl_report_item);
            holder.tvName = convertView.findViewById(R.id.tvName);
            holder.tvJhsj = convertView.findViewById(R.id.tvJhsj);
            holder.tvPregnantWeek = convertView.findViewById(R.id.tvPregnantWeek);
            holder.tvPulse = convertView.findViewById(R.id.tvPulse);
            holder.tvXueYa = convertView.findViewById(R.id.tvXueYa);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // All shown views are set on each bind, since a recycled row still carries the previous
        // row's text and spans.
        final WarningData reportBean = mDatas.get(position);
        holder.tvName.setText(reportBean.getName());
        holder.tvPregnantWeek.setText(reportBean.getPregnantWeek() + "+" + reportBean.getPregnantDay());
        // The two values are joined as "first/second"; for example 150 and 95 give "150/95", six
        // characters long.
        String hy = reportBean.getHypertensionVal() + "/" + reportBean.getHypotensionVal();
        // The whole string first gets semi-transparent black (the ARGB string has alpha 8A); the
        // red spans added below cover only a number that is out of range.
        SpannableStringBuilder style = new SpannableStringBuilder(hy);
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#8A000000")), 0, hy.length(),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int hypertensionVal = reportBean.getHypertensionVal();
        // The first value is flagged when outside 90 to 140 inclusive; its span runs from 0 to its
        // digit count, so "150/95" turns characters 0 to 3 red.
        if (hypertensionVal > 140 || hypertensionVal < 90) {
            style.setSpan(new ForegroundColorSpan(Color.RED), 0, (reportBean.getHypertensionVal() + "").length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        int hypotensionVal = reportBean.getHypotensionVal();
        // The second value is flagged outside 60 to 90 inclusive; its span is measured back from
        // the end of the string, so in "150/95" characters 4 to 6 turn red.
        if (hypotensionVal > 90 || hypotensionVal < 60) {
            style.setSpan(new ForegroundColorSpan(Color.RED), hy.length() - (reportBean.getHypotensionVal() + "").length(), hy.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.tvXueYa.setText(style);
        holder.tvJhsj.setText(reportBean.getJhsj());
        holder.tvPulse.setText(reportBean.getPulse() + "");
        // A new listener on each bind captures this row's reportBean, so a tap always opens the
        // row now shown.
        holder.mRlReportItem.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(context, WarningXueYaDeatilActivity.class);
                intent.putExtra("data", reportBean);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    public void setDatas(List<WarningData> data) {
        // The adapter's own list is cleared and takes a copy of the new rows, so the caller's list
        // is never emptied; null leaves it empty.
        mDatas.clear();
        if (data != null) {
            mDatas.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * datas must be non-null, since ArrayList.addAll throws NullPointerException on null; the rows
     * are appended to the adapter's own list.
     */
    public void addDatas(List<WarningData> datas) {
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * The field types must match the views in warning_data_list_item_xueya, because the generic
     * findViewById result is cast to them when each row is inflated.
     */
    private static class ViewHolder {
        LinearLayout mRlReportItem;
        TextView tvName;
        TextView tvPregnantWeek;
        TextView tvJhsj;
        TextView tvXueYa;
        TextView tvPulse;
    }
}
