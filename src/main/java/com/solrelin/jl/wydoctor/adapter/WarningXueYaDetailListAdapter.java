/*
 * Shows XueYaBean rows as a check time, a pulse and a hypertensionVal/hypotensionVal pair whose
 * out-of-range numbers turn red. The adapter owns its row list: setDatas replaces it, addDatas
 * appends to it, and each calls notifyDataSetChanged. getView reuses row views through a
 * ViewHolder tag and sets every shown view on each bind. Rows have no click handling here.
 */
package com.solrelin.jl.wydoctor.adapter;

import android.content.Context;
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
import com.solrelin.jl.wydoctor.domain.XueYaBean;

import java.util.ArrayList;
import java.util.List;

public class WarningXueYaDetailListAdapter extends BaseAdapter {

        private Context context;
        private List<XueYaBean> mDatas;

        public WarningXueYaDetailListAdapter(Context context) {
            this.context = context;
            mDatas = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return mDatas == null ? 0 : mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas == null ? null : mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so an id follows the position, not the row, when setDatas
            // replaces the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // With no view to recycle, the layout is inflated once and its child views are cached
            // in a ViewHolder on the tag.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.warning_data_list_item_xueya_detail, null);
                holder = new ViewHolder();
                holder.mRlReportItem = convertView.findViewById(R.id.rl_report_item);
                holder.tvJhsj = convertView.findViewById(R.id.tvJhsj);
                holder.tvPulse = convertView.findViewById(R.id.tvPulse);
                holder.tvXueYa = convertView.findViewById(R.id.tvXueYa);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final XueYaBean reportBean = mDatas.get(position);
            // The two values are joined as "first/second"; for example 85 and 55 give "85/55",
            // five characters long.
            String hy = reportBean.getHypertensionVal() + "/" + reportBean.getHypotensionVal();
            SpannableStringBuilder style = new SpannableStringBuilder(hy);
            // The whole string starts semi-transparent black (alpha 8A in the ARGB string), so a
            // number in range shows grey even on a recycled row.
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#8A000000")), 0, hy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int hypertensionVal = reportBean.getHypertensionVal();
            // The first value is flagged outside 90 to 140 inclusive; its span runs from 0 to its
            // digit count, so in "85/55" characters 0 to 2 turn red.
            if (hypertensionVal > 140 || hypertensionVal < 90) {
                style.setSpan(new ForegroundColorSpan(Color.RED), 0, (reportBean.getHypertensionVal() + "").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            int hypotensionVal = reportBean.getHypotensionVal();
            // The second value is flagged outside 60 to 90 inclusive; its span is measured back
            // from the end, so in "85/55" characters 3 to 5 turn red.
            if (hypotensionVal > 90 || hypotensionVal < 60) {
                style.setSpan(new ForegroundColorSpan(Color.RED), hy.length() - (reportBean.getHypotensionVal() + "").length(), hy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.tvXueYa.setText(style);
            holder.tvJhsj.setText(reportBean.getJhsj());
            holder.tvPulse.setText(reportBean.getPulse() + "");
            return convertView;
        }

        public void setDatas(List<XueYaBean> data) {
            // The adapter's own list is cleared and takes a copy of the caller's rows, so the
            // caller's list is never emptied; null leaves it empty.
            mDatas.clear();
            if (data != null) {
                mDatas.addAll(data);
            }
            notifyDataSetChanged();
        }

        /**
         * datas must be non-null, because ArrayList.addAll throws NullPointerException on null,
         * unlike setDatas.
         */
        public void addDatas(List<XueYaBean> datas) {
            // Appends into the adapter's own list; the caller's list is left as it is.
            mDatas.addAll(datas);
            notifyDataSetChanged();
        }

        /**
         * Caches one row's child views; one instance lives on each inflated row as its tag.
         */
        private static class ViewHolder {
            LinearLayout mRlReportItem;
            TextView tvJhsj;
            TextView tvPulse;
            TextView tvXueYa;
        }
}
