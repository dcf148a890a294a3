/*
 * Binds report rows into list items, with the jc flag given at construction choosing both the
 * fields shown and the screen a tap opens. With jc set, a row shows jhsj and week, hides the
 * status icon and opens FetalMonitoringActivity with uiType 2 and the row's id as tjId. Otherwise
 * it shows jcsj and yz and an icon for status 0, 1 or 2, and a tap opens ReportDetailActivity with
 * jcsj and reportId. The caller's list is kept by reference and read directly.
 */
package com.solrelin.jl.wydoctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.activity.FetalMonitoringActivity;
import com.solrelin.jl.wydoctor.activity.ReportDetailActivity;
import com.solrelin.jl.wydoctor.domain.AnalysisLlist;

import java.util.List;

/**
 * 诊断单适配器
 */

public class ReportAdapter extends BaseAdapter {

    private Context context;
    private List<AnalysisLlist.ReportBean> mDatas;
    /**
     * Set once in the constructor, so every row of one adapter takes the same branch and the
     * status icon hidden in the jc branch never needs to be made visible again on a recycled row.
     */
    private boolean jc;

    public ReportAdapter(Context context, List<AnalysisLlist.ReportBean> mDatas,boolean jc) {
        this.context = context;
        this.mDatas = mDatas;
        this.jc = jc;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView, which reads mDatas directly, is not asked for
        // any row.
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
            convertView = View.inflate(context, R.layout.item_list_report_msg, null);
            holder = new ViewHolder();
            holder.mRlReportItem = (RelativeLayout) convertView.findViewById(R.id.rl_report_item);
            holder.mName = (TextView) convertView.findViewById(R.id.ac_report_name);
            holder.mYunWeek = (TextView) convertView.findViewById(R.id.ac_report_week);
            holder.mTime = (TextView) convertView.findViewById(R.id.ac_report_detectiontime);
            holder.mStatus = (ImageView) convertView.findViewById(R.id.ac_report_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The row read at bind time is captured by the listener below, so a tap opens the report
        // this view showed when it was last bound.
        final AnalysisLlist.ReportBean reportBean = mDatas.get(position);

        holder.mName.setText(reportBean.getName());
        if(jc){
            holder.mTime.setText(reportBean.getJhsj());
            holder.mYunWeek.setText(reportBean.getWeek());
            holder.mStatus.setVisibility(View.INVISIBLE);
        }else{
            holder.mTime.setText(reportBean.getJcsj());
            holder.mYunWeek.setText(reportBean.getYz());
            // Status 0, 1 and 2 each map to an icon; any other value sets none, so a recycled row
            // keeps the icon it showed before.
            if (reportBean.getStatus() == 0) {
                holder.mStatus.setImageResource(R.drawable.daijiedu_03);
            } else if (reportBean.getStatus() == 1) {
                holder.mStatus.setImageResource(R.drawable.yijiedu_06);
            }else if (reportBean.getStatus() == 2){
                holder.mStatus.setImageResource(R.drawable.icon_jianyimenzhen);
            }
        }

        holder.mRlReportItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(jc){
                    Intent intent = new Intent(context,FetalMonitoringActivity.class);
                    intent.putExtra("uiType",2);
                    intent.putExtra("tjId",reportBean.getId());
                    context.startActivity(intent);
                }else{
                    Intent intent = new Intent(context, ReportDetailActivity.class);
                    intent.putExtra("jcsj",reportBean.getJcsj());
                    intent.putExtra("reportId",reportBean.getReportId());
                    context.startActivity(intent);
                }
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
        // 孕周
        TextView mYunWeek;
        // 检查时间
        TextView mTime;
        // 状态
        ImageView mStatus;
    }
}
