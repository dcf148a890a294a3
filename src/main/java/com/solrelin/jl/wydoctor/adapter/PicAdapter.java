/*
 * Binds consultation rows into list items and, on a tap, asks the server to lock the session
 * before opening its chat screen. getView reuses each row's ViewHolder, hides the image and voice
 * sections, then picks the state icon from the row's status and fills those previews from the
 * row's message list. A tap posts the session id to the lock endpoint. A response whose success
 * flag is true starts PicConsulChatActivity, read-only for the finished state. A false flag shows
 * a toast instead. setRecordView turns a voice message's length into its duration text and bar
 * width.
 */
package com.solrelin.jl.wydoctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.bridarix.utils.ToastUtil;
import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.activity.PicConsulChatActivity;
import com.solrelin.jl.wydoctor.common.Constant;
import com.solrelin.jl.wydoctor.domain.AdiceList;
import com.solrelin.jl.wydoctor.domain.AdiceListLock;
import com.solrelin.jl.wydoctor.utils.FaceUtil;
import com.solrelin.jl.wydoctor.utils.PreferencesUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已回复列表适配器
 *
 * 已回复的状态：0未回复，1回复中，2已完结
 */

public class PicAdapter extends BaseAdapter{
    /*上下文对象*/
    private Context context;
    /*待处理的列表的数据*/
    private List<AdiceList.DataBean> mDatas;

    /**
     * 构造方法
     * @param context
     * @param mDatas
     */
    public PicAdapter(Context context, List<AdiceList.DataBean> mDatas) {
        // The caller's list object itself is kept, not a copy, so changes the caller makes to it
        // show here once the adapter is notified.
        this.context = context;
        this.mDatas = mDatas;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView asks for no rows and getView, which reads
        // mDatas without a null check, is not called.
        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Returns null only for a null list; an index outside the list still throws from List.get.
        return mDatas != null ? mDatas.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself, so a row's id changes when rows before it are added or
        // removed.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        System.out.println("position========================"+position);
        // status and msgs are read once here, and every status branch below fills the same holder
        // views from them.
        final AdiceList.DataBean data = mDatas.get(position);
        final int status = data.status;//状态
        List<AdiceList.DataMoreInfo> msgMoreInfo = data.msgs;
        ViewHolder holder = null;
        // A new row inflates the layout and stores its holder as the view tag; a recycled row gets
        // the holder back from the tag, so the view lookups run once per row view, not once per
        // bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.pic_alreadyreply_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both preview sections start hidden on every bind because a recycled row may still show
        // the previous row's image or voice; the loop below turns a section back on only when this
        // row has a message of that type.
        holder.mImageLayout.setVisibility(View.GONE);
        holder.linearLayoutRecord.setVisibility(View.GONE);

        // A new listener replaces the old one on each bind, so a recycled row view taps through to
        // the position it was last bound to.
        holder.mLlItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is read again at tap time by the bound position, so if the list changed
                // after binding this is whatever now sits at that index; this local, not the outer
                // data, is what the response handler below uses.
                final AdiceList.DataBean data = mDatas.get(position);
                System.out.println("data.size() ================= " + mDatas.size());
                System.out.println("position" + position);

                // The request body is a one-field object such as {"id": sessionId}; a
                // JSONException is only printed, and the body then stays {}.
                JSONObject json = new JSONObject();
                try {
                    // 构建打开的json格式
                    json.put("id", data.sessionId);//id

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The appId header comes from the stored preference "appid" and is sent on every
                // lock request.
                String appid = PreferencesUtil.getString(context, "appid");
                OkHttpUtils
                        .postString()               // 锁定该咨询
                        .url(Constant.Server.URL_ADViCELock)
                        .content(json.toString())
                        .addHeader("appId",appid)
                        .mediaType(MediaType.parse("application/json; charset=utf-8"))
                        .build()
                        .execute(new StringCallback() {
                            // A network failure opens nothing and is toasted, as the consultation
                            // list does.
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Toast.makeText(context, "会话列表请求锁定失败==" + e.toString() + "==id====" + id,
                                        Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                Gson gson = new Gson();
                                System.out.println(response);
                                //解析结果
                                System.out.println("response == " + response);
                                // The body is parsed into AdiceListLock; only its success flag
                                // decides what happens next, and message is just printed.
                                AdiceListLock adiceListLock = gson.fromJson(response, AdiceListLock.class);
                                String message = adiceListLock.message;
                                System.out.println(message);
                                boolean success = adiceListLock.success;
                                if (success) {
                                    // The chat screen receives the session id and a readOnly flag
                                    // that is true only when the row's status is 2, the finished
                                    // state.
                                    Intent it = new Intent(context, PicConsulChatActivity.class);
                                    it.putExtra("id", data.sessionId);
                                    it.putExtra("readOnly", data.status == 2);
                                    context.startActivity(it);

                                } else if (!success) {
                                    // A false flag means the lock was refused; the toast tells the
                                    // doctor another doctor is viewing this consultation and to
                                    // pick a different one.
                                    ToastUtil.showMessage(context,"您点击的信息正在被其他医生正在查看，您可以选择查看其他的信息");
                                }
                            }
                        });
            }
        });
        // Status picks the state icon (0 noreply02, 1 reply02, 2 aend02), and each branch also
        // sets time and title; any other status sets none of these, so a recycled row keeps the
        // icon, time and title it showed before.
        if (status == 0){
            holder.mReply.setImageResource(R.mipmap.noreply02);
            holder.mTime.setText(mDatas.get(position).time);
            // The title goes through com.bridarix.utils.PubUtil.ToDBC, named in full because it is
            // a different class from the PubUtil in this package, and then through
            // FaceUtil.replace before it is shown.
            holder.mTitle.setText( FaceUtil.replace(context, com.bridarix.utils.PubUtil.ToDBC(mDatas.get(position).title) ));
            // Messages are walked in order and every image or voice entry writes into the same
            // first slot, so with two image messages only the later one shows in iv1; type 1
            // entries are skipped.
            if (msgMoreInfo != null && msgMoreInfo.size()>0){
                for (AdiceList.DataMoreInfo dataMoreInfo : msgMoreInfo){
                    int msgsType = dataMoreInfo.msgsType;
                    String url = dataMoreInfo.url;
                    List<String> urldata = new ArrayList<>();
                    urldata.add(url);
                    if(msgsType == 1) {
                        // 类型1不显示
                    } else if (msgsType == 2) {
                        //图片
                        holder.mImageLayout.setVisibility(View.GONE);
                        holder.iv2.setVisibility(View.GONE);
                        holder.iv3.setVisibility(View.GONE);
                        Glide.with(context)
                                .load(dataMoreInfo.url)
                                .placeholder(R.mipmap.ic_empty_page)
                                .error(R.mipmap.ic_error_page)
                                .into(holder.iv1);
                        if (dataMoreInfo != null){
                            holder.mImageLayout.setVisibility(View.VISIBLE);
                            holder.iv1.setVisibility(View.VISIBLE);
                            Glide.with(context)
                                    .load(dataMoreInfo.url)
                                    .placeholder(R.mipmap.ic_empty_page)
                                    .error(R.mipmap.ic_error_page)
                                    .into(holder.iv1);
                        }
                        Glide.with(context)
                                .load("http://img1.imgtn.bdimg.com/it/u=3264799561,1541312614&fm=21&gp=0.jpg")
                                .into(holder.iv2);
                        Glide.with(context)
                                .load("http://img1.imgtn.bdimg.com/it/u=3264799561,1541312614&fm=21&gp=0.jpg")
                                .into(holder.iv3);
                    } else if (msgsType == 3) {
                        //语音
                        holder.linearLayoutRecord.setVisibility(View.GONE);
                        // Only the first record view is used: the second and third are hidden and
                        // recordView1 shows the duration, so when several voice messages exist the
                        // last one in the list is what remains.
                        holder.recordView2.linearLayout.setVisibility(View.GONE);
                        holder.recordView3.linearLayout.setVisibility(View.GONE);
                        holder.linearLayoutRecord.setVisibility(View.VISIBLE);
                        setRecordView(holder.recordView1,dataMoreInfo.msgLength);
                    }
                }
            }
        } else if (status == 1){
            //正在回复中
            holder.mReply.setImageResource(R.mipmap.reply02);
            holder.mTime.setText(mDatas.get(position).time);
            holder.mTitle.setText( FaceUtil.replace(context, com.bridarix.utils.PubUtil.ToDBC(mDatas.get(position).title) ));
            // Same per-message handling as the status 0 branch, filling iv1 and recordView1 from
            // the last image and voice entries.
            if (msgMoreInfo != null && msgMoreInfo.size()>0){
                for (AdiceList.DataMoreInfo dataMoreInfo : msgMoreInfo){
                    int msgsType = dataMoreInfo.msgsType;
                    String url = dataMoreInfo.url;
                    List<String> urldata = new ArrayList<>();
                    urldata.add(url);
                    if(msgsType == 1) {
                        // 类型1不显示
                    } else if (msgsType == 2) {
                        //图片
                        holder.mImageLayout.setVisibility(View.GONE);
                        holder.iv2.setVisibility(View.GONE);
                        holder.iv3.setVisibility(View.GONE);
                        Glide.with(context)
                                .load(dataMoreInfo.url)
                                .placeholder(R.mipmap.ic_empty_page)
                                .error(R.mipmap.ic_error_page)
                                .into(holder.iv1);
                        if (dataMoreInfo != null){
                            holder.mImageLayout.setVisibility(View.VISIBLE);
                            holder.iv1.setVisibility(View.VISIBLE);
                            Glide.with(context)
                                    .load(dataMoreInfo.url)
                                    .placeholder(R.mipmap.ic_empty_page)
                                    .error(R.mipmap.ic_error_page)
                                    .into(holder.iv1);
                        }
                    } else if (msgsType == 3) {
                        //语音
                        holder.linearLayoutRecord.setVisibility(View.GONE);
                        holder.recordView2.linearLayout.setVisibility(View.GONE);
                        holder.recordView3.linearLayout.setVisibility(View.GONE);
                        holder.linearLayoutRecord.setVisibility(View.VISIBLE);
                        setRecordView(holder.recordView1,dataMoreInfo.msgLength);
                    }
                }
            }
        } else if (status == 2){
            //已完结
            holder.mReply.setImageResource(R.mipmap.aend02);
            holder.mTime.setText(mDatas.get(position).time);
            holder.mTitle.setText( FaceUtil.replace(context, com.bridarix.utils.PubUtil.ToDBC(mDatas.get(position).title) ));
            // Same handling again, with each message's type and URL also printed to standard
            // output.
            if (msgMoreInfo != null && msgMoreInfo.size()>0) {
                for (AdiceList.DataMoreInfo dataMoreInfo : msgMoreInfo) {
                    int msgsType = dataMoreInfo.msgsType;
                    System.out.println("msgsType=========" + msgsType);
                    String url = dataMoreInfo.url;
                    System.out.println("url=========" + url);
                    List<String> urldata = new ArrayList<>();
                    urldata.add(url);
                    if (msgsType == 1) {
                        // 类型1不显示
                    } else if (msgsType == 2) {
                        //图片
                        holder.mImageLayout.setVisibility(View.GONE);
                        holder.iv2.setVisibility(View.GONE);
                        holder.iv3.setVisibility(View.GONE);
                        Glide.with(context)
                                .load(dataMoreInfo.url)
                                .placeholder(R.mipmap.ic_empty_page)
                                .error(R.mipmap.ic_error_page)
                                .into(holder.iv1);
                        if (dataMoreInfo != null) {
                            holder.mImageLayout.setVisibility(View.VISIBLE);
                            holder.iv1.setVisibility(View.VISIBLE);
                            Glide.with(context)
                                    .load(dataMoreInfo.url)
                                    .placeholder(R.mipmap.ic_empty_page)
                                    .error(R.mipmap.ic_error_page)
                                    .into(holder.iv1);
                        }
                    } else if (msgsType == 3) {
                        //语音
                        holder.linearLayoutRecord.setVisibility(View.GONE);
                        holder.recordView2.linearLayout.setVisibility(View.GONE);
                        holder.recordView3.linearLayout.setVisibility(View.GONE);
                        holder.linearLayoutRecord.setVisibility(View.VISIBLE);
                        setRecordView(holder.recordView1,dataMoreInfo.msgLength);
                    }
                }
            }
        }
        // The returned row keeps its holder in the tag for the next time it is recycled.
        return convertView;
    }

    /**
     * view holder
     */
    public class ViewHolder {
        /*list item view*/
        LinearLayout mLlItem;
        /*等待回复图标*/
        ImageView mReply;
        /*时间*/
        TextView mTime;
        /*待回复问题标题*/
        TextView mTitle;
        /*图片列表*/
        LinearLayout mImageLayout;
        ImageView iv1;
        ImageView iv2;
        ImageView iv3;
        LinearLayout linearLayoutRecord;
        TextView mQuetion;
        LinearLayout mQuestion;
        TextView mVoice;
        LinearLayout mVoiceLength;
        ImageView mPic;
        RecordView recordView1;
        RecordView recordView2;
        RecordView recordView3;
        /**
         * Each view is looked up once. Each RecordView searches only inside its own container,
         * which lets the three records share the ids tv_record_time and tv_recode_size and still
         * resolve to separate views.
         */
        public ViewHolder(View convertView) {
            mLlItem = (LinearLayout) convertView.findViewById(R.id.ll_item);
            mReply = (ImageView) convertView.findViewById(R.id.alreply_iv_pic_state);
            mTime = (TextView) convertView.findViewById(R.id.alreply_tv_time);
            mTitle = (TextView) convertView.findViewById(R.id.alreadply_tv_question);
            mImageLayout = convertView.findViewById(R.id.image_layout);
            iv1 = convertView.findViewById(R.id.iv_1);
            iv2 = convertView.findViewById(R.id.iv_2);
            iv3 = convertView.findViewById(R.id.iv_3);
            linearLayoutRecord = convertView.findViewById(R.id.voice_layout);
            recordView1 = new RecordView();
            recordView1.linearLayout = convertView.findViewById(R.id.record_view_first);
            recordView1.tvTime = (TextView) recordView1.linearLayout.findViewById(R.id.tv_record_time);
            recordView1.tvSize = (TextView) recordView1.linearLayout.findViewById(R.id.tv_recode_size);
            recordView2 = new RecordView();
            recordView2.linearLayout = convertView.findViewById(R.id.record_view_second);
            recordView2.tvTime = (TextView) recordView2.linearLayout.findViewById(R.id.tv_record_time);
            recordView2.tvSize = (TextView) recordView2.linearLayout.findViewById(R.id.tv_recode_size);
            recordView3 = new RecordView();
            recordView3.linearLayout = convertView.findViewById(R.id.record_view_third);
            recordView3.tvTime = (TextView) recordView3.linearLayout.findViewById(R.id.tv_record_time);
            recordView3.tvSize = (TextView) recordView3.linearLayout.findViewById(R.id.tv_recode_size);
        }



    }

    /**
     * Shows one voice record and writes its length followed by a double-quote mark, e.g. 12
     * becomes 12", while 0 is shown as 1".
     */
    private void setRecordView(RecordView recordView, int msgLength){
        recordView.linearLayout.setVisibility(View.VISIBLE);

        // 时长为0时按1秒显示
        recordView.tvTime.setText((msgLength != 0 ? msgLength : (msgLength + 1)) + "\"");

        // TextView.setWidth takes pixels: five per unit of length, e.g. 12 gives 60 and 0 counts
        // as 1 for a width of 5. Anything over 40 is fixed at 250, so 40 gives 200 while 41 jumps
        // to 250.
        if (msgLength > 40) {
            recordView.tvSize.setWidth(250);
        } else {
            recordView.tvSize.setWidth((msgLength != 0 ? msgLength : (msgLength + 1))*5);
        }
    }

    /**
     * Groups one voice record's container with its time and size views so setRecordView can fill
     * any of the three the same way.
     */
    class RecordView {
        LinearLayout linearLayout;
        TextView tvTime;
        TextView tvSize;
    }

}
