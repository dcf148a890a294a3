/*
 * Lists conversations as rows with a photo, customer name, last-message preview, time, an unread
 * red dot and a divider. The constructor takes the list, the context and the owning NewsFragment.
 * Clicking a row clears its unread count, passes the entry to NewsFragment.toDetail and redraws
 * the list, which hides the dot.
 */
package com.solrelin.jl.wydoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrelin.jl.wydoctor.Glide.GlideUtil;
import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.domain.AdiceList;
import com.solrelin.jl.wydoctor.fragment.NewsFragment;

import java.util.List;

public class NewsFragmentAdapter extends BaseAdapter {
    private Context ct;
    /**
     * Public and the same reference the caller passed in; a caller that changes or replaces it
     * must call notifyDataSetChanged for the rows to update.
     */
    public List<AdiceList.DataBean> mDatas;
    private NewsFragment newsFragment;

    public NewsFragmentAdapter(Context ct,NewsFragment newsFragment,List<AdiceList.DataBean> mDatas) {
        this.ct = ct;
        this.mDatas = mDatas;
        this.newsFragment=newsFragment;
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
        ViewHolder holder;
        if(convertView==null){
            convertView=LayoutInflater.from(ct).inflate(R.layout.news_fragment_item,null);
            holder=new ViewHolder();
            holder.photoIv=((ImageView) convertView.findViewById(R.id.photoIv));
            holder.redV=(convertView.findViewById(R.id.redV));
            holder.lineV=(convertView.findViewById(R.id.lineV));
            holder.cusNameTv=((TextView) convertView.findViewById(R.id.cusNameTv));
            holder.msgTv=(TextView) convertView.findViewById(R.id.msgTv);
            holder.timeTv=(TextView) convertView.findViewById(R.id.timeTv);
            holder.mainRl=((RelativeLayout) convertView.findViewById(R.id.mainRl));
            convertView.setTag(holder);
        }else{
            holder= (ViewHolder) convertView.getTag();
        }
        final AdiceList.DataBean dataBean = mDatas.get(position);
        GlideUtil.loadImageViewLoading(ct,dataBean.photo,holder.photoIv,
                R.drawable.video_icon_photo,R.drawable.video_icon_photo);
        // The last row hides its divider; with 5 items, position 4 hides it and positions 0 to 3
        // show it.
        if(position==mDatas.size()-1){
            holder.lineV.setVisibility(View.GONE);
        }else{
            holder.lineV.setVisibility(View.VISIBLE);
        }

        // The red dot shows only for a positive unread count; zero or negative hides it.
        if(dataBean.count>0){
            holder.redV.setVisibility(View.VISIBLE);
        }else{
            holder.redV.setVisibility(View.GONE);
        }

        holder.cusNameTv.setText(dataBean.cusName);
        holder.mainRl.setTag(dataBean);
        holder.mainRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the count on the bound entry before toDetail runs, so the redraw hides
                // the red dot. The tag holds that same entry, because it is set on every bind.
                dataBean.count=0;
                AdiceList.DataBean clicked= (AdiceList.DataBean) v.getTag();
                newsFragment.toDetail(clicked);
                notifyDataSetChanged();
            }
        });
        List<AdiceList.DataMoreInfo> msgMoreInfo = dataBean.msgs;
        if(msgMoreInfo!=null&&msgMoreInfo.size()>0){
            // The preview comes from the last element of msgs, so the list is expected to end with
            // the newest message.
            AdiceList.DataMoreInfo msgMore = msgMoreInfo.get(msgMoreInfo.size() - 1);

            // 1: text, 2: picture, 3: voice
            switch (msgMore.msgsType){
                case 1:
                    // For a text message, the text itself is read from the url field.
                    holder.msgTv.setText(""+msgMore.url);
                    break;
                case 2:
                    holder.msgTv.setText("[图片]");
                    break;
                case 3:
                    holder.msgTv.setText("[语音]");
                    break;
                default:
                    holder.msgTv.setText("");
                    break;
            }
        }else{
            holder.msgTv.setText("");
        }

        holder.timeTv.setText(dataBean.time);


        return convertView;
    }
    static class ViewHolder{
        ImageView photoIv;
        TextView cusNameTv;
        TextView msgTv;
        TextView timeTv;
        View redV;
        View lineV;
        RelativeLayout mainRl;
    }
}
