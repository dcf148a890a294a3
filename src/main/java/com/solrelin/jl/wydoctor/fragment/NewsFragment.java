/*
 * Shows a paged list fetched from the server's URL_ADViCEList endpoint in a RefreshListView. The
 * first page is requested on creation by loadListData. Pull-to-refresh and load-more each build a
 * JSON body with pageNum and pageSize, wait 2000 ms on mHandler, and post it with the appId header
 * read from preferences. Responses are parsed with Gson into AdiceList. A full load replaces mData
 * and binds a new NewsFragmentAdapter, while load-more appends to mData and notifies the existing
 * adapter. toDetail opens PicConsulChatActivity for one item.
 */
package com.solrelin.jl.wydoctor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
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
import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.activity.PicConsulChatActivity;
import com.solrelin.jl.wydoctor.adapter.NewsFragmentAdapter;
import com.solrelin.jl.wydoctor.base.BaseFragment;
import com.solrelin.jl.wydoctor.common.Constant;
import com.solrelin.jl.wydoctor.domain.AdiceList;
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

public class NewsFragment extends BaseFragment {
    private View view;
    /**
     * The list handed to the adapter; it is replaced on the first load and on refresh, and
     * extended in place on load-more.
     */
    private List<AdiceList.DataBean> mData = new ArrayList<>();
    private RefreshListView mPicListView;
    private LinearLayout mLlLoading;
    /**
     * The page to request: reset to 1 by the first load and by refresh, and raised by one before
     * each load-more. With pageSize 10, the first load-more after a refresh therefore asks for
     * page 2, items 11 to 20.
     */
    private int pageNum = 1;
    private int pageSize = 10;
    /**
     * Handler() binds to the looper of the thread that constructs the fragment, and the delayed
     * requests below run there.
     */
    Handler mHandler = new Handler();
    private NewsFragmentAdapter mAdapter;
    /**
     * The last code passed to onStopLoadMore: 0 after a failed load-more, 1 after one that
     * returned no items.
     */
    private int type = 0;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against container without attaching, because the fragment framework adds the
        // returned view itself.
        view = inflater.inflate(R.layout.new_layout, container, false);
        initView();
        initListener();
        // initView must run first, because initData uses mLlLoading and the listeners use
        // mPicListView.
        initData();
        return view;
    }

    public void initView() {
        mLlLoading = (LinearLayout) view.findViewById(R.id.ll_loading_blacknumber);
        mPicListView = (RefreshListView) view.findViewById(R.id.pic_listview_question);
    }

    /**
     * Shows the loading indicator; both callbacks in loadListData hide it again.
     */
    protected void initData() {
        mLlLoading.setVisibility(View.VISIBLE);
        loadListData();
    }

    protected void initListener() {

        // Refresh and load-more share the endpoint, header and body shape; they differ only in how
        // pageNum moves and how the response is merged.
        mPicListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefreshing() {

                // A refresh restarts from the first page, so later load-mores count up from here.
                pageNum = 1;
                // The appId and the body are built now and captured as finals for the delayed
                // request.
                final String appid = PreferencesUtil.getString(getActivity(), Constant.AppID);
                final JSONObject jo = new JSONObject();
                try {
                    jo.put("pageNum", pageNum);
                    jo.put("pageSize", pageSize);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The request goes out 2000 ms after the pull, posted through mHandler.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // The body carries pageNum 1 and pageSize 10 here, posted as a JSON string
                        // with the appId header.
                        OkHttpUtils
                                .postString()
                                .url(Constant.Server.URL_ADViCEList)
                                .content(jo.toString())
                                .addHeader("appId", appid)
                                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                                .build()
                                .execute(new StringCallback() {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        // On failure only the refresh indicator stops; mData and
                                        // the bound adapter stay as they were.
                                        mPicListView.onStopRefresh();
                                    }

                                    @Override
                                    public void onResponse(String response, int id) {
                                        Gson gson = new Gson();
                                        AdiceList page = gson.fromJson(response, AdiceList.class);
                                        // A null data field keeps the list and adapter that are
                                        // already bound. The refresh indicator is finished either
                                        // way.
                                        if (page.data != null) {
                                            mData = page.data;
                                            bindData(mData);
                                        }

                                        mPicListView.setRefreshFinish(3);
                                    }
                                });

                    }
                }, 2000);
            }

            @Override
            public void onLoadMore() {
                // Incremented before the request, for example from 1 to 2 after the first page.
                pageNum++;
                final String appid = PreferencesUtil.getString(getActivity(), Constant.AppID);
                final JSONObject jo = new JSONObject();
                try {
                    jo.put("pageNum", pageNum);
                    jo.put("pageSize", pageSize);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        OkHttpUtils
                                .postString()
                                .url(Constant.Server.URL_ADViCEList)
                                .content(jo.toString())
                                .addHeader("appId", appid)
                                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                                .build()
                                .execute(new StringCallback() {

                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        // Type 0 marks the failure case for onStopLoadMore, as
                                        // opposed to 1 below for an empty page.
                                        type = 0;
                                        mPicListView.onStopLoadMore(type);
                                    }

                                    @Override
                                    public void onResponse(String response, int id) {
                                        Gson gson = new Gson();
                                        AdiceList page = gson.fromJson(response, AdiceList.class);
                                        List<AdiceList.DataBean> moreData = page.data;
                                        // A page with items is appended to mData and shown through
                                        // the adapter made by the last bindData, so a load-more
                                        // relies on an earlier bind. A null or empty page stops
                                        // load-more with type 1 and leaves mData unchanged.
                                        if (moreData != null && moreData.size() > 0) {
                                            mData.addAll(moreData);
                                            mAdapter.notifyDataSetChanged();
                                            mPicListView.setRefreshFinish(3);
                                        } else {
                                            type = 1;
                                            mPicListView.onStopLoadMore(type);
                                        }
                                    }
                                });
                    }
                }, 2000);

            }
        });
    }

    /**
     * Opens PicConsulChatActivity for one item, passing sessionId as "id" and msgId as "msgId".
     * readOnly is true only for status 2, so status 0 or 1 passes false.
     */
    public void toDetail(AdiceList.DataBean item) {
        Intent it = new Intent(getActivity(), PicConsulChatActivity.class);
        it.putExtra("id", item.sessionId);
        it.putExtra("msgId", item.msgId);
        it.putExtra("readOnly", item.status == 2);
        startActivity(it);
    }
    /**
     * Creates a new NewsFragmentAdapter over the given list, with this fragment passed in, and
     * sets it on the list view, so every full load rebuilds the adapter.
     */
    private void bindData(List<AdiceList.DataBean> data) {
        mAdapter = new NewsFragmentAdapter(getActivity(), this, data);
        mPicListView.setAdapter(mAdapter);
    }

    /**
     * Shows one voice bubble labelled with its length followed by a double quote, with a width of
     * five pixels per unit, capped at 250 for lengths over 40. A length of 0 is shown as 1 with
     * width 5; 30 gives width 150; 50 gives 250.
     */
    private void setRecordView(RecordView view, int time) {
        view.linearLayout.setVisibility(View.VISIBLE);
        if (time == 0) {
            time = 1;
        }
        view.tvTime.setText(time + "\"");
        if (time > 40) {
            view.tvSize.setWidth(250);
        } else {
            view.tvSize.setWidth(time * 5);
        }
    }

    /**
     * Groups the container, time label and size bar of one voice bubble.
     */
    class RecordView {
        TextView tvTime;
        TextView tvSize;
        LinearLayout linearLayout;
    }

    /**
     * Caches the views of one news_fragment_item row, so getView can fill a recycled row without
     * looking them up again.
     */
    public class ViewHolder {
        LinearLayout mLlItem;
        ImageView mReply;
        TextView mTime;
        TextView mTitle;
        TextView mTvMsgName;
        LinearLayout mImageLayout;
        ImageView iv1;
        ImageView iv2;
        ImageView iv3;
        LinearLayout linearLayoutRecord;
        RecordView recordView1;
        RecordView recordView2;
        RecordView recordView3;
        ImageView mPic;
        TextView mQuetion;
        TextView mVoice;
        LinearLayout mQuestion;
        LinearLayout mVoiceLength;

        public ViewHolder(View convertView) {
            mLlItem = (LinearLayout) convertView.findViewById(R.id.ll_item);
            mReply = (ImageView) convertView.findViewById(R.id.alreply_iv_pic_state);
            mTime = (TextView) convertView.findViewById(R.id.alreply_tv_time);
            mTvMsgName = (TextView) convertView.findViewById(R.id.tv_msg_name);
            mTitle = (TextView) convertView.findViewById(R.id.alreadply_tv_question);
            mImageLayout = (LinearLayout) convertView.findViewById(R.id.image_layout);
            iv1 = (ImageView) convertView.findViewById(R.id.iv_1);
            iv2 = (ImageView) convertView.findViewById(R.id.iv_2);
            iv3 = (ImageView) convertView.findViewById(R.id.iv_3);
            linearLayoutRecord = (LinearLayout) convertView.findViewById(R.id.voice_layout);

            // The three record views are separate containers whose children share the same ids, so
            // each child is looked up inside its own container.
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

    /**
     * A BaseAdapter over the list passed in, which it keeps as given.
     */
    private class MyAdapter extends BaseAdapter {
        public List<AdiceList.DataBean> data;

        public MyAdapter(List<AdiceList.DataBean> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            // A null list reports 0 rows, so a list view bound to it shows nothing.
            return data == null ? 0 : data.size();
        }

        @Override
        public AdiceList.DataBean getItem(int position) {
            // Returns null for a null list; for a non-null list the position must be below its
            // size.
            return data != null ? data.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A list view asks only for positions below getCount, so a null list never reaches
            // this line.
            AdiceList.DataBean dataBean = getItem(position);
            final int status = dataBean.status;
            List<AdiceList.DataMoreInfo> msgMoreInfo = dataBean.msgs;
            ViewHolder vh = null;
            // A new row is inflated and tagged with its holder only when no recycled view is
            // offered; otherwise the holder is read back from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.news_fragment_item, null);
                vh = new ViewHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            // Both media sections are hidden first, because a recycled row may still show the
            // picture or voice of an earlier item; only the messages below turn them back on.
            vh.mImageLayout.setVisibility(View.GONE);
            vh.linearLayoutRecord.setVisibility(View.GONE);
            vh.mLlItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            // Status 0, 1 and 2 choose the noreply02, reply02 and aend02 icons and otherwise fill
            // the row the same way. Any other status leaves the icon, time, name and title of the
            // item the recycled row showed before.
            if (status == 0) {
                vh.mReply.setImageResource(R.mipmap.noreply02);
                vh.mTime.setText(data.get(position).time);
                // The customer name is inserted into the message_name format string; the title
                // passes through PubUtil.ToDBC and then FaceUtil.replace before it is shown.
                vh.mTvMsgName.setText(String.format(getResources().getString(R.string.message_name), data.get(position).cusName));
                vh.mTitle.setText(FaceUtil.replace(getActivity(), PubUtil.ToDBC(data.get(position).title)));
                if (msgMoreInfo != null) {
                    // Each message overwrites the same single image view or the first voice
                    // bubble, so when several messages share a type, only the last one is shown. A
                    // msgsType other than 2 or 3 adds nothing to the row.
                    for (AdiceList.DataMoreInfo msg : msgMoreInfo) {
                        int msgsType = msg.msgsType;
                        String url1 = msg.url;
                        List<String> urldata = new ArrayList<>();
                        urldata.add(url1);
                        if (msgsType == 2) {
                            // Picture
                            vh.mImageLayout.setVisibility(View.GONE);
                            vh.iv2.setVisibility(View.GONE);
                            vh.iv3.setVisibility(View.GONE);
                            if (msg != null) {
                                vh.mImageLayout.setVisibility(View.VISIBLE);
                                vh.iv1.setVisibility(View.VISIBLE);
                                // The url is split on ';'. With two parts the second is loaded, so
                                // "a;b" loads b; with one part the whole url is loaded; with three
                                // or more parts iv1 is made visible but given no new image.
                                String[] bmpContent = msg.url.split(";");
                                if (bmpContent != null && bmpContent.length == 2) {
                                    ImageUtil.setImage(bmpContent[1], vh.iv1);
                                } else if (bmpContent != null && bmpContent.length == 1) {
                                    ImageUtil.setImage(bmpContent[0], vh.iv1);
                                }
                            }
                        } else if (msgsType == 3) {
                            // Voice
                            vh.linearLayoutRecord.setVisibility(View.GONE);
                            vh.recordView2.linearLayout.setVisibility(View.GONE);
                            vh.recordView3.linearLayout.setVisibility(View.GONE);
                            vh.linearLayoutRecord.setVisibility(View.VISIBLE);
                            // Only the first bubble is used, sized from msgLength by
                            // setRecordView, which also makes its container visible.
                            setRecordView(vh.recordView1, msg.msgLength);
                        }
                    }
                }


            } else if (status == 1) {
                vh.mReply.setImageResource(R.mipmap.reply02);
                vh.mTime.setText(data.get(position).time);
                vh.mTvMsgName.setText(String.format(getResources().getString(R.string.message_name), data.get(position).cusName));
                vh.mTitle.setText(FaceUtil.replace(getActivity(), PubUtil.ToDBC(data.get(position).title)));
                if (msgMoreInfo != null) {
                    for (AdiceList.DataMoreInfo msg : msgMoreInfo) {
                        int msgsType = msg.msgsType;
                        String url1 = msg.url;
                        List<String> urldata = new ArrayList<>();
                        urldata.add(url1);
                        if (msgsType == 2) {
                            // Picture
                            vh.mImageLayout.setVisibility(View.GONE);
                            vh.iv2.setVisibility(View.GONE);
                            vh.iv3.setVisibility(View.GONE);
                            if (msg != null) {
                                vh.mImageLayout.setVisibility(View.VISIBLE);
                                vh.iv1.setVisibility(View.VISIBLE);
                                String[] bmpContent = msg.url.split(";");
                                if (bmpContent != null && bmpContent.length == 2) {
                                    ImageUtil.setImage(bmpContent[1], vh.iv1);
                                } else if (bmpContent != null && bmpContent.length == 1) {
                                    ImageUtil.setImage(bmpContent[0], vh.iv1);
                                }
                            }
                        } else if (msgsType == 3) {
                            // Voice
                            vh.linearLayoutRecord.setVisibility(View.GONE);
                            vh.recordView2.linearLayout.setVisibility(View.GONE);
                            vh.recordView3.linearLayout.setVisibility(View.GONE);
                            vh.linearLayoutRecord.setVisibility(View.VISIBLE);
                            setRecordView(vh.recordView1, msg.msgLength);
                        }
                    }
                }
            } else if (status == 2) {
                vh.mReply.setImageResource(R.mipmap.aend02);
                vh.mTime.setText(data.get(position).time);
                vh.mTvMsgName.setText(String.format(getResources().getString(R.string.message_name), data.get(position).cusName));
                vh.mTitle.setText(FaceUtil.replace(getActivity(), PubUtil.ToDBC(data.get(position).title)));
                if (msgMoreInfo != null) {
                    for (AdiceList.DataMoreInfo msg : msgMoreInfo) {
                        int msgsType = msg.msgsType;
                        String url1 = msg.url;
                        List<String> urldata = new ArrayList<>();
                        urldata.add(url1);
                        if (msgsType == 2) {
                            // Picture
                            vh.mImageLayout.setVisibility(View.GONE);
                            vh.iv2.setVisibility(View.GONE);
                            vh.iv3.setVisibility(View.GONE);
                            if (msg != null) {
                                vh.mImageLayout.setVisibility(View.VISIBLE);
                                vh.iv1.setVisibility(View.VISIBLE);
                                String[] bmpContent = msg.url.split(";");
                                if (bmpContent != null && bmpContent.length == 2) {
                                    ImageUtil.setImage(bmpContent[1], vh.iv1);
                                } else if (bmpContent != null && bmpContent.length == 1) {
                                    ImageUtil.setImage(bmpContent[0], vh.iv1);
                                }
                            }
                        } else if (msgsType == 3) {
                            // Voice
                            vh.linearLayoutRecord.setVisibility(View.GONE);
                            vh.recordView2.linearLayout.setVisibility(View.GONE);
                            vh.recordView3.linearLayout.setVisibility(View.GONE);
                            vh.linearLayoutRecord.setVisibility(View.VISIBLE);
                            setRecordView(vh.recordView1, msg.msgLength);
                        }
                    }
                }
            }
            // The returned row is the recycled one when one was offered, now filled for this
            // position.
            return convertView;
        }
    }

    /**
     * The first load goes out immediately, with no delay. The loading indicator is hidden once a
     * list has been bound, after a response or a failure.
     */
    private void loadListData() {
        // The first load always asks for page 1, whatever pageNum a previous load-more left
        // behind.
        pageNum = 1;
        final String appid = PreferencesUtil.getString(getActivity(), Constant.AppID);
        JSONObject jo = new JSONObject();
        try {
            jo.put("pageNum", pageNum);
            jo.put("pageSize", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils
                .postString()
                .url(Constant.Server.URL_ADViCEList)
                .content(jo.toString())
                .addHeader("appId", appid)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Bound as after a null page, so a pull-down can load the list again.
                        bindData(mData);
                        mLlLoading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        AdiceList page = gson.fromJson(response, AdiceList.class);
                        // Unlike refresh, this binds a list even when the data is null: an empty
                        // one, whose getCount reports 0.
                        mData = page.data != null ? page.data : new ArrayList<AdiceList.DataBean>();
                        bindData(mData);
                        mLlLoading.setVisibility(View.GONE);
                    }
                });
    }

}
