/*
 * Shows a list of WarningData rows, each with a name, a time, a week-plus-day value and an average
 * graded against the 120 to 160 band. The adapter owns its row list: setDatas replaces it,
 * addDatas appends to it, and both call notifyDataSetChanged so the list view rebinds. getView
 * reuses row views through a ViewHolder kept on the view's tag and wires fresh click handlers on
 * every bind. A tap on the icon hands the row's URL to the fragment's playMp3, and a tap on the
 * row opens WarningTaixinDetailActivity with the row under the "data" extra.
 */
package com.solrelin.jl.wydoctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridarix.utils.TextUtil;
import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.activity.WarningTaixinDetailActivity;
import com.solrelin.jl.wydoctor.domain.WarningData;
import com.solrelin.jl.wydoctor.fragment.WarningDataTaiXinListFragment;

import java.util.ArrayList;
import java.util.List;

public class WarningDataTaiXinListAdapter extends BaseAdapter {

    private Context context;
    private List<WarningData> mDatas;
    private MediaPlayer mediaPlayer;
    /**
     * Holds the position of the last icon tap, and stays at -1 until the first tap.
     */
    private int playPos = -1;
    /**
     * Receives every icon tap through playMp3, so it must be non-null by the time a row's icon is
     * clicked.
     */
    WarningDataTaiXinListFragment warningDataTaiXinListFragment;

    public WarningDataTaiXinListAdapter(Context context, WarningDataTaiXinListFragment warningDataTaiXinListFragment) {
        this.context = context;
        mDatas = new ArrayList<>();
        this.warningDataTaiXinListFragment = warningDataTaiXinListFragment;
    }

    @Override public int getCount() {
        // Null-safe, though setDatas keeps the adapter's own list and shows null as empty.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override public Object getItem(int position) {
        return mDatas == null ? null : mDatas.get(position);
    }

    @Override public long getItemId(int position) {
        // Positions double as ids, so after setDatas replaces the list the same id can name a
        // different row.
        return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle, so the layout is inflated once and
        // its child views are cached in a ViewHolder on the tag; later binds skip findViewById.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.warning_data_list_item_taixin, null);
            holder = new ViewHolder();
            holder.mRlReportItem = convertView.findViewById(R.id.rl_report_item);
            holder.mName = convertView.findViewById(R.id.tvName);
            holder.mYunWeek = convertView.findViewById(R.id.ac_report_week);
            holder.tvTxAve = convertView.findViewById(R.id.tvTxAve);
            holder.mTime = convertView.findViewById(R.id.ac_report_detectiontime);
            holder.tvResultMsg = convertView.findViewById(R.id.tvResultMsg);
            holder.mIvTxy = convertView.findViewById(R.id.iv_txy);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every view below is set on each bind, because a recycled view still shows the values of
        // the row it held before.
        final WarningData reportBean = mDatas.get(position);
        holder.mName.setText(reportBean.getName());
        holder.mTime.setText(reportBean.getJhsj());
        holder.mYunWeek.setText(reportBean.getPregnantWeek() + "+" + reportBean.getPregnantDay());
        int txAve = reportBean.getTxAve();
        // Under 120 gets the low message, above 160 the high one, and 120 to 160 inclusive the
        // normal one; for example 118 is low and 160 is normal.
        if (txAve < 120) {
            holder.tvResultMsg.setText("均值过低");
        } else if (txAve > 160) {
            holder.tvResultMsg.setText("均值过高");
        } else {
            holder.tvResultMsg.setText("均值正常");
        }
        holder.tvTxAve.setText(txAve + "");
        // The position goes in the icon's tag so the click handler reads the row this view is
        // bound to now, not the row it showed before it was recycled.
        holder.mIvTxy.setTag(position);
        // INVISIBLE rather than GONE keeps the icon's space, so rows with and without a URL keep
        // the same layout.
        if (TextUtil.isEmpty(reportBean.getTxyFullUrl())){
            holder.mIvTxy.setVisibility(View.INVISIBLE);
        }else {
            holder.mIvTxy.setVisibility(View.VISIBLE);
        }
        // A new listener on each bind captures this row's reportBean, so the URL sent to playMp3
        // always belongs to the row on screen.
        holder.mIvTxy.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
               int pos = (int) v.getTag();

               warningDataTaiXinListFragment.playMp3(pos, reportBean.getTxyFullUrl());
                playPos=pos;

            }
        });
        // The row tap also gets a new listener on each bind, so the detail screen receives the row
        // now shown, not one from before recycling.
        holder.mRlReportItem.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(context, WarningTaixinDetailActivity.class);
                intent.putExtra("data", reportBean);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    public void setDatas(List<WarningData> data) {
        // The adapter's own list is emptied and takes a copy of the new rows, so the caller's list
        // is never cleared; null leaves it empty.
        mDatas.clear();
        if (data != null) {
            mDatas.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * datas must not be null: ArrayList.addAll throws NullPointerException on a null list, unlike
     * setDatas, which treats null as empty.
     */
    public void addDatas(List<WarningData> datas) {
        // This appends to the adapter's own list; the caller's list is left as it is.
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * Caches one row's child views; one instance lives on each inflated row as its tag.
     */
    private static class ViewHolder {
        RelativeLayout mRlReportItem;
        TextView mName;
        TextView mYunWeek;
        TextView mTime;
        TextView tvResultMsg;
        TextView tvTxAve;
        ImageView mIvTxy;
    }
}
