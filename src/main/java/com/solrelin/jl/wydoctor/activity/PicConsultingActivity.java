/*
 * Shows a doctor's list of image-and-text consultation sessions in a pull-to-refresh list, fetched
 * page by page from the server, and opens a chat screen for a session once the server grants a
 * lock on it. The initial load, pull-to-refresh and load-more all go through getResultData. The
 * shared field refresh records which of them issued the request, and the response callbacks read
 * it to decide whether to replace or append rows and which progress indicator to stop. pageNum is
 * the other shared state: it is reset to 1 for the initial load and for refresh, and advanced by
 * one per load-more. initView must run before initListener and initData, since both use the views
 * it looks up.
 */
package com.solrelin.jl.wydoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bridarix.utils.ImageUtil;
import com.bridarix.utils.PubUtil;
import com.bridarix.utils.ToastUtil;
import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.base.BaseActivity;
import com.solrelin.jl.wydoctor.common.Constant;
import com.solrelin.jl.wydoctor.domain.AdiceList;
import com.solrelin.jl.wydoctor.domain.AdiceListLock;
import com.solrelin.jl.wydoctor.utils.FaceUtil;
import com.solrelin.jl.wydoctor.utils.PreferencesUtil;
import com.solrelin.jl.wydoctor.view.widget.refreshview.RefreshListView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * des:图文咨询
 */
public class PicConsultingActivity extends BaseActivity{
    private static final String TAG = PicConsultingActivity.class.getSimpleName();
    private LinearLayout mLLoading;
    private RefreshListView mPicListView;
    private ConsultationAdapter mAdapter;
    /**
     * Rows currently shown. An initial load or refresh replaces this list. A load-more appends to
     * it, and the adapter sees the change because bindData hands it this same list object.
     */
    private List<AdiceList.DataBean> mData;
    /**
     * Page index sent to the server, starting at 1; after the initial page, the first load-more
     * asks for page 2, i.e. rows 11 to 20 with a page size of 10.
     */
    private int pageNum = 1;
    private int pageSize = 10;
    /**
     * Load mode of the latest request: 0 for the initial load, 1 for pull-to-refresh, 2 for
     * load-more; it is set just before getResultData and read later by the callbacks.
     */
    private int refresh = 0;
    /**
     * Built without a Looper argument, so it posts to the thread that creates the activity; it
     * only delays the refresh and load-more requests.
     */
    Handler mHandler = new Handler();
    /**
     * Argument for onStopLoadMore: 0 after a failed load-more request, 1 when a load-more response
     * carries no rows.
     */
    private int type = 0 ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView(){
        mLLoading = (LinearLayout) findViewById(R.id.ll_loading_blacknumber);
        mPicListView = (RefreshListView) findViewById(R.id.pic_listview_question);
    }

    @Override
    public int setContent(){
        return R.layout.ac_picconsulting;
    }


    @Override
    protected void onResume(){
        super.onResume();
    }

    @Override
    public void initListener(){
        mPicListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            //当用户下拉时刷新
            public void onRefreshing() {
                // The request starts 2000 ms after the pull; resetting to page 1 with mode 1 makes
                // the response replace the list and finish the refresh header.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        refresh = 1;
                        pageNum = 1;
                        getResultData();
                    }
                },2000);
            }

            @Override
            //当用户加载更多时
            public void onLoadMore() {
                // pageNum is advanced before the request so the server returns the next page; mode
                // 2 makes the response append instead of replace.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        refresh = 2;
                        pageNum += 1;
                        getResultData();
                    }
                },2000);
            }
        });
    }

    /**
     * Posts {"pageNum":n,"pageSize":10} as JSON, with the stored appid in the appId header, then
     * routes success and failure by the current value of refresh.
     */
    private void getResultData(){
        String appid = PreferencesUtil.getString(context, "appid");
        JSONObject jo = new JSONObject();
        try {
            jo.put("pageNum",pageNum);
            jo.put("pageSize",pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtils
                .postString()
                .url(Constant.Server.URL_ADViCEList)
                .content(jo.toString())
                .addHeader("appId", appid)//必须传key验证
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Each mode stops only its own indicator: the refresh header, the
                        // load-more footer, or the full-screen loading overlay plus a failure
                        // toast for the initial load.
                        if (refresh == 1){
                            mPicListView.onStopRefresh();
                        }else if (refresh == 2){
                            type = 0;
                            mPicListView.onStopLoadMore(type);
                        }else if (refresh == 0){
                            mLLoading.setVisibility(View.GONE);
                            toast("网络连接失败，请稍后重试");
                        }
                    }

                    //加载更多,刷新
                    @Override
                    public void onResponse(String response, int id) {
                        // For modes 0 and 1 the old rows are dropped before the new page arrives,
                        // and the adapter sees this because it shares the list; a load-more keeps
                        // them so the new page can be appended.
                        if (mData != null && refresh != 2){
                            mData.clear();
                        }
                        System.out.println("图文咨询response"+ response);
                        Gson gson = new Gson();
                        // Gson maps the JSON body onto AdiceList, whose data field holds this
                        // page's rows.
                        AdiceList adviceList = gson.fromJson(response, AdiceList.class);
                        if (refresh == 1 || refresh == 0){


                            // The list is swapped for the new page and bound to a fresh adapter;
                            // if data is null, nothing is bound and the previous adapter stays in
                            // place.
                            mData = adviceList.data;
                            if(mData != null){
                                bindData(mData);
                            }
                            if (refresh == 1){
                                mPicListView.setRefreshFinish(3);
                            }else if (refresh == 0){
                                mLLoading.setVisibility(View.GONE);
                            }
                        }else if (refresh == 2){
                            List<AdiceList.DataBean> mMoreData = adviceList.data;
                            // A page with rows is appended and the list is notified in place; a
                            // null or empty page is passed to onStopLoadMore with type 1.
                            if (mMoreData != null && mMoreData.size() > 0){
                                mData.addAll(mMoreData);
                                mAdapter.notifyDataSetChanged();
                                mPicListView.setRefreshFinish(3);
                            }else {
                                type = 1;
                                mPicListView.onStopLoadMore(type);
                            }
                        }
                    }
                });

    }

    @Override
    public void initData(){
        // The loading overlay stays visible until the first response or failure arrives; only the
        // refresh == 0 branches hide it.
        mLLoading.setVisibility(View.VISIBLE);
        loadListData();
    }

    /**
     * Page 1 with mode 0 means the response replaces the list and hides the loading overlay,
     * instead of touching the refresh header or the load-more footer.
     */
    private void loadListData(){
        pageNum = 1;
        refresh = 0;
        getResultData();
    }

    /**
     * A new adapter is created per bind and keeps the given list by reference, so later addAll
     * calls on mData followed by notifyDataSetChanged reach it.
     */
    private void bindData(List<AdiceList.DataBean> data){
        mAdapter = new ConsultationAdapter(data);
        mPicListView.setAdapter(mAdapter);
    }

    /**
     * Caches the views of one pic_alreadyreply_item row so recycled rows skip findViewById. It
     * holds up to three image slots and three voice-message slots, though getView fills only the
     * first of each.
     */
    public class ViewHolder{
        LinearLayout mLlItem;
        ImageView mReply;
        TextView mTime;
        TextView mTitle;
        LinearLayout mImageLayout;
        ImageView iv1;
        ImageView iv2;
        ImageView iv3;
        LinearLayout linearLayoutRecord;
        RecordView recordView1;
        RecordView recordView2;
        RecordView recordView3;
        public ViewHolder(View convertView){
            mLlItem = (LinearLayout) convertView.findViewById(R.id.ll_item);
            mReply = (ImageView) convertView.findViewById(R.id.alreply_iv_pic_state);
            mTime = (TextView) convertView.findViewById(R.id.alreply_tv_time);
            mTitle = (TextView) convertView.findViewById(R.id.alreadply_tv_question);
            mImageLayout = (LinearLayout) convertView.findViewById(R.id.image_layout);
            iv1 = (ImageView) convertView.findViewById(R.id.iv_1);
            iv2 = (ImageView) convertView.findViewById(R.id.iv_2);
            iv3 = (ImageView) convertView.findViewById(R.id.iv_3);

            // The three voice slots reuse the same child ids, so each label is looked up inside
            // its own slot container rather than from the row root, which would return the first
            // match every time.
            linearLayoutRecord = (LinearLayout) convertView.findViewById(R.id.voice_layout);
            recordView1 = new RecordView();
            recordView1.linearLayout = (LinearLayout) convertView.findViewById(R.id.record_view_first);
            recordView1.tvTime = (TextView) recordView1.linearLayout.findViewById(R.id.tv_record_time);
            recordView1.tvSize = (TextView) recordView1.linearLayout.findViewById(R.id.tv_recode_size);
            recordView2 = new RecordView();
            recordView2.linearLayout = (LinearLayout) convertView.findViewById(R.id.record_view_second);
            recordView2.tvTime = (TextView) recordView2.linearLayout.findViewById(R.id.tv_record_time);
            recordView2.tvSize = (TextView) recordView2.linearLayout.findViewById(R.id.tv_recode_size);
            recordView3 = new RecordView();
            recordView3.linearLayout = (LinearLayout) convertView.findViewById(R.id.record_view_third);
            recordView3.tvTime = (TextView) recordView3.linearLayout.findViewById(R.id.tv_record_time);
            recordView3.tvSize = (TextView) recordView3.linearLayout.findViewById(R.id.tv_recode_size);
        }
    }

    private class ConsultationAdapter extends BaseAdapter{

        public List<AdiceList.DataBean> data;
        public ConsultationAdapter(List<AdiceList.DataBean> data){
            this.data = data;
        }
        @Override
        public int getCount(){
            // A null list counts as zero rows.
            return data == null ? 0 : data.size();
        }

        @Override
        public AdiceList.DataBean getItem(int position){
            return data != null ? data.get(position) : null;
        }
        @Override
        public long getItemId(int position){
            return position;
        }

        /**
         * Reuses convertView through its tag when the list recycles a row, and builds a ViewHolder
         * only for newly inflated rows.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent){
            AdiceList.DataBean dataBean = getItem(position);
            int status = dataBean.status;
            List<AdiceList.DataMoreInfo> msgMoreInfo = dataBean.msgs;
            ViewHolder vh;

            if (convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.pic_alreadyreply_item,null);
                vh = new ViewHolder(convertView);
                convertView.setTag(vh);
            }else{
                vh = (ViewHolder) convertView.getTag();
            }
            // A recycled row may still show media from its previous item, so both media areas are
            // hidden first and shown again only if this item has an image or voice message.
            vh.mImageLayout.setVisibility(View.GONE);
            vh.linearLayoutRecord.setVisibility(View.GONE);
            // A new listener is set on every bind so it captures this row's position. A tap posts
            // {"id": sessionId} to the lock endpoint, and the chat opens only if the server
            // reports success.
            vh.mLlItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final AdiceList.DataBean item = data.get(position);

                    JSONObject json = new JSONObject();
                    try {
                        json.put("id",item.sessionId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String appid = PreferencesUtil.getString(context,"appid");

                    OkHttpUtils
                            .postString()
                            .url(Constant.Server.URL_ADViCELock)
                            .content(json.toString())
                            .addHeader("appId", appid)//必须传key验证
                            .mediaType(MediaType.parse("application/json; charset=utf-8"))
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    // The toast includes the exception text and the request id.
                                    toast("会话列表请求锁定失败=="+e.toString()+"==id===="+id);
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    Gson gson = new Gson();
                                    AdiceListLock lock = gson.fromJson(response, AdiceListLock.class);
                                    String message = lock.message;
                                    System.out.println(message);
                                    // On success the chat screen receives the session id, plus a
                                    // read-only flag that is set for ended sessions.
                                    if (lock.success){
                                        Intent it = new Intent(context,PicConsulChatActivity.class);
                                        it.putExtra("id",item.sessionId);
                                        //是否只读
                                        it.putExtra("readOnly",item.status == 2);
                                        startActivity(it);
                                    }else{
                                        // Any response with success false is reported as the
                                        // session being viewed by another doctor.
                                        ToastUtil.showMessage(context,"您点击的信息正在被其他医生正在查看，您可以选择查看其他的信息");
                                    }

                                }
                            });


                }
            });
            // The three status branches differ only in the state icon. With any other status, the
            // icon, time and title keep whatever a recycled row last showed.
            if (status == 0){
                //待回复状态
                vh.mReply.setImageResource(R.mipmap.noreply02);
                vh.mTime.setText(data.get(position).time);
                vh.mTitle.setText(FaceUtil.replace(context,PubUtil.ToDBC(data.get(position).title)));
                //图片和语音的判断
                if (msgMoreInfo != null){
                    // Messages are scanned in order. Text (type 1) changes nothing. Each image
                    // (type 2) or voice (type 3) message overwrites the first image or voice slot,
                    // so the last one of each kind wins.
                    for (AdiceList.DataMoreInfo msg : msgMoreInfo) {
                        int msgsType = msg.msgsType;
                        String url = msg.url;
                        List<String> urldata = new ArrayList<String>();
                        urldata.add(url);
                        if (msgsType == 1){
                            //文字

                        }else if (msgsType == 2){
                            //图片
                            vh.mImageLayout.setVisibility(View.GONE);
                            // Only iv1 is ever filled; the second and third image slots stay
                            // hidden.
                            vh.iv2.setVisibility(View.GONE);
                            vh.iv3.setVisibility(View.GONE);
                            if (msg != null){
                                vh.mImageLayout.setVisibility(View.VISIBLE);
                                vh.iv1.setVisibility(View.VISIBLE);
                                // With "a;b" the second part, b, is loaded. With "a", or "a;"
                                // (split drops trailing empty parts), a is loaded. Three or more
                                // parts load nothing, but iv1 stays visible.
                                String[] bmpContent = msg.url.split(";");
                                if (bmpContent != null && bmpContent.length == 2){
                                    ImageUtil.setImage(bmpContent[1],vh.iv1);
                                }else if (bmpContent != null && bmpContent.length == 1){
                                    ImageUtil.setImage(bmpContent[0],vh.iv1);
                                }
                            }
                        }else if (msgsType == 3){
                            //语音
                            vh.linearLayoutRecord.setVisibility(View.GONE);
                            vh.recordView2.linearLayout.setVisibility(View.GONE);
                            vh.recordView3.linearLayout.setVisibility(View.GONE);
                            vh.linearLayoutRecord.setVisibility(View.VISIBLE);
                            // Only the first voice slot is used; the other two are hidden above.
                            setRecordView(vh.recordView1,msg.msgLength);
                        }
                    }
                }
            }else if (status == 1){
                //已回复状态
                vh.mReply.setImageResource(R.mipmap.reply02);
                // Same media handling as the waiting branch; only the replied icon differs.
                vh.mTime.setText(data.get(position).time);
                vh.mTitle.setText(FaceUtil.replace(context,PubUtil.ToDBC(data.get(position).title)));
                //图片和语音的判断
                if (msgMoreInfo != null){
                    for (AdiceList.DataMoreInfo msg : msgMoreInfo) {
                        int msgsType = msg.msgsType;
                        List<String> urldata = new ArrayList<String>();
                        String url = msg.url;
                        urldata.add(url);
                        if (msgsType == 1){
                            //文字

                        }else if (msgsType == 2){
                            //图片
                            vh.mImageLayout.setVisibility(View.GONE);
                            vh.iv2.setVisibility(View.GONE);
                            vh.iv3.setVisibility(View.GONE);
                            if (msg != null){
                                vh.mImageLayout.setVisibility(View.VISIBLE);
                                vh.iv1.setVisibility(View.VISIBLE);
                                String[] bmpContent = msg.url.split(";");
                                if (bmpContent != null && bmpContent.length == 2){
                                    ImageUtil.setImage(bmpContent[1],vh.iv1);
                                }else if (bmpContent != null && bmpContent.length == 1){
                                    ImageUtil.setImage(bmpContent[0],vh.iv1);
                                }
                            }
                        }else if (msgsType == 3){
                            //语音
                            vh.linearLayoutRecord.setVisibility(View.GONE);
                            vh.recordView2.linearLayout.setVisibility(View.GONE);
                            vh.recordView3.linearLayout.setVisibility(View.GONE);
                            vh.linearLayoutRecord.setVisibility(View.VISIBLE);
                            setRecordView(vh.recordView1,msg.msgLength);
                        }
                    }
                }
            }else if (status == 2){
                //已结束状态
                vh.mReply.setImageResource(R.mipmap.aend02);
                // Same media handling again with the ended icon; these are the rows that a tap
                // opens read-only.
                vh.mTime.setText(data.get(position).time);
                vh.mTitle.setText(FaceUtil.replace(context,PubUtil.ToDBC(data.get(position).title)));
                //图片和语音的判断
                if (msgMoreInfo != null){
                    for (AdiceList.DataMoreInfo msg : msgMoreInfo) {
                        int msgsType = msg.msgsType;
                        String url = msg.url;
                        List<String> urldata = new ArrayList<String>();
                        urldata.add(url);
                        if (msgsType == 1){
                            //文字

                        }else if (msgsType == 2){
                            //图片
                            vh.mImageLayout.setVisibility(View.GONE);
                            vh.iv2.setVisibility(View.GONE);
                            vh.iv3.setVisibility(View.GONE);
                            if (msg != null){
                                vh.mImageLayout.setVisibility(View.VISIBLE);
                                vh.iv1.setVisibility(View.VISIBLE);
                                String[] bmpContent = msg.url.split(";");
                                if (bmpContent != null && bmpContent.length == 2){
                                    ImageUtil.setImage(bmpContent[1],vh.iv1);
                                }else if (bmpContent != null && bmpContent.length == 1){
                                    ImageUtil.setImage(bmpContent[0],vh.iv1);
                                }
                            }
                        }else if (msgsType == 3){
                            //语音
                            vh.linearLayoutRecord.setVisibility(View.GONE);
                            vh.recordView2.linearLayout.setVisibility(View.GONE);
                            vh.recordView3.linearLayout.setVisibility(View.GONE);
                            vh.linearLayoutRecord.setVisibility(View.VISIBLE);
                            setRecordView(vh.recordView1,msg.msgLength);
                        }
                    }
                }
            }
            return convertView;
        }
    }

    /**
     * Shows the slot with its length and a matching bar width. A length of 0 is shown as 1. The
     * width is 5 pixels per unit up to 40, then a fixed 250: 12 gives a width of 60, 40 gives 200,
     * and 41 jumps to 250.
     */
    private void setRecordView(RecordView view,int time){
        view.linearLayout.setVisibility(View.VISIBLE);
        if(time == 0){
            time = 1;
        }
        view.tvTime.setText(time + "\"");
        if(time>40){
            view.tvSize.setWidth(250);
        }else{
            view.tvSize.setWidth(time*5);
        }
    }

    /**
     * One voice-message slot: its container, the length label, and the bar whose width
     * setRecordView derives from the length.
     */
    class RecordView{
        LinearLayout linearLayout;
        TextView tvTime;
        TextView tvSize;
    }

    /**
     * Its public void signature with a single View parameter fits a layout android:onClick
     * handler; it just closes the screen.
     */
    public void backpic(View v){
        finish();
    }
}
