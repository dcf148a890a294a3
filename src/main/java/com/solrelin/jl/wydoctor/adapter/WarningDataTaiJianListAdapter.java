/*
 * Holds its own list of warning rows, filled by setDatas and extended by addDatas, and binds each
 * one into a row. A row shows name, jhsj, pregnancy week and day, and the first listed risk
 * factor. A tap opens FetalMonitoringActivity with uiType 3 plus the row's warningId and fmonId.
 */
package com.solrelin.jl.wydoctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.activity.FetalMonitoringActivity;
import com.solrelin.jl.wydoctor.domain.WarningData;
import com.solrelin.jl.wydoctor.fragment.WarningDataTaiJianListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 报警数据问次列表的适配器
 */

public class WarningDataTaiJianListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Created in the constructor and never reassigned; setDatas and addDatas change only its
     * contents.
     */
    private List<WarningData> mDatas;
    private WarningDataTaiJianListFragment warningDataTaiJianListFragment;

    public WarningDataTaiJianListAdapter(Context context, WarningDataTaiJianListFragment warningDataTaiJianListFragment) {
        this.context = context;
        mDatas = new ArrayList<>();
        this.warningDataTaiJianListFragment = warningDataTaiJianListFragment;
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

        // A new row builds its holder and stores it as the tag; a recycled row reuses it, so the
        // view lookups run once per row view.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.warning_data_list_item_taijian, null);
            holder = new ViewHolder();
            holder.mRlReportItem = (RelativeLayout) convertView.findViewById(R.id.rl_report_item);
            holder.mName = (TextView) convertView.findViewById(R.id.ac_report_name);
            holder.tvRisk = (TextView) convertView.findViewById(R.id.tv_risk);
            holder.mYunWeek = (TextView) convertView.findViewById(R.id.ac_report_week);
            holder.mTime = (TextView) convertView.findViewById(R.id.ac_report_detectiontime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final WarningData reportBean = mDatas.get(position);

        holder.mName.setText(reportBean.getName());
        holder.mTime.setText(reportBean.getJhsj());
        // Week and day are joined with a plus sign, e.g. week 32 and day 4 show as 32+4.
        holder.mYunWeek.setText(reportBean.getPregnantWeek() + "+" + reportBean.getPregnantDay());
        // Only the first risk factor is shown, e.g. a list [a, b] shows a; a null or empty list
        // shows 无.
        String str = "无";
        if (reportBean.getRiskFactors() != null && reportBean.getRiskFactors().size() > 0) {
            str = reportBean.getRiskFactors().get(0);
        }
        holder.tvRisk.setText(str);

        // The listener captures the row bound here, so a recycled view opens the warning it
        // currently shows.
        holder.mRlReportItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FetalMonitoringActivity.class);
                intent.putExtra("warningId", reportBean.getWarningId());
                intent.putExtra("fmonId", reportBean.getFmonId());
                intent.putExtra("uiType", 3);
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
        RelativeLayout mRlReportItem;
        // 姓名
        TextView mName;
        // 异常风险因素
        TextView tvRisk;
        // 孕周
        TextView mYunWeek;
        // 检查时间
        TextView mTime;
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
