/*
 * Holds its own list of warning rows, filled by setDatas and extended by addDatas, and binds each
 * one into a row. A row shows name, pregnancy week and day, warning value and jhsj. The warning
 * value is parsed as a whole number and drawn in red at 60 or more. A tap opens
 * WarningTaiDongDeatilActivity with the whole WarningData object as the "data" extra.
 */
package com.solrelin.jl.wydoctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridarix.utils.TextUtil;
import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.activity.WarningTaiDongDeatilActivity;
import com.solrelin.jl.wydoctor.domain.WarningData;
import com.solrelin.jl.wydoctor.fragment.WarningDataTaiDongListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 报警数据问次列表的适配器
 */

public class WarningDataTaiDongListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Created in the constructor and never reassigned; setDatas and addDatas change only its
     * contents.
     */
    private List<WarningData> mDatas;
    private WarningDataTaiDongListFragment warningDataTaiDongListFragment;

    public WarningDataTaiDongListAdapter(Context context, WarningDataTaiDongListFragment warningDataTaiDongListFragment) {
        this.context = context;
        mDatas = new ArrayList<>();
        this.warningDataTaiDongListFragment = warningDataTaiDongListFragment;
    }

    @Override
    public int getCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mDatas != null ? mDatas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.warning_data_list_item_taidong, null);
            holder = new ViewHolder();
            holder.mRlReportItem = (LinearLayout) convertView.findViewById(R.id.rl_report_item);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvJhsj = (TextView) convertView.findViewById(R.id.tvJhsj);
            holder.tvPregnantWeek = (TextView) convertView.findViewById(R.id.tvPregnantWeek);
            holder.tvWarningValue = (TextView) convertView.findViewById(R.id.tvWarningValue);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final WarningData reportBean = mDatas.get(position);

        holder.tvName.setText(reportBean.getName());
        // Week and day are joined with a plus sign, e.g. week 32 and day 4 show as 32+4.
        holder.tvPregnantWeek.setText(reportBean.getPregnantWeek() + "+" + reportBean.getPregnantDay());
        // The color is reset on every bind because a recycled row may still be red from an earlier
        // value of 60 or more.
        holder.tvWarningValue.setTextColor(Color.parseColor("#8A000000"));
        if (TextUtil.isEmpty(reportBean.getWarningValue())) {
            holder.tvWarningValue.setText("");
        } else {
            // The string must hold a whole number: "75" shows as 75 in red, "59" stays in the
            // default color, "007" shows as 7, and a non-numeric string makes Integer.valueOf
            // throw NumberFormatException out of getView.
            int value = Integer.valueOf(reportBean.getWarningValue());
            if (value >= 60) {
                holder.tvWarningValue.setTextColor(Color.RED);
            }
            holder.tvWarningValue.setText("" + value);
        }
        // Concatenating with an empty string means a null jhsj is shown as the text null.
        holder.tvJhsj.setText("" + reportBean.getJhsj());


        holder.mRlReportItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WarningTaiDongDeatilActivity.class);
                // Passing the object itself as an extra only compiles if WarningData is
                // Serializable or Parcelable.
                intent.putExtra("data", reportBean);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * ViewHolder
     */
    private static class ViewHolder {
        // 体检报告 item
        LinearLayout mRlReportItem;
        // 姓名
        TextView tvName;
        TextView tvPregnantWeek;
        TextView tvWarningValue;
        TextView tvJhsj;
    }

    /**
     * Empties the adapter's own list, then copies the caller's rows into it (none for null), so the
     * caller's list is never changed. Later addDatas calls append into the adapter's list.
     */
    public void setDatas(List<WarningData> data) {
        mDatas.clear();
        if (data != null) {
            mDatas.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends after the current rows. Unlike setDatas, it has no null check, so a null argument
     * throws NullPointerException from ArrayList.addAll.
     */
    public void addDatas(List<WarningData> datas) {
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }
}
