/*
 * Turns a list of appointment VideoItems into list rows showing the booked time window, avatar,
 * name, age, state, gestational week and problem text, and gives each row two actions: opening a
 * detail screen or starting a video call. Nothing is shown until setDatas supplies a list. getView
 * binds each row, and setState colours it by its state code. The call handler checks the same
 * state codes again, so only state 1 can go on to a call. If the app already reports the call link
 * as connected, CallActivity opens directly; otherwise the handler first logs into NemoSDK with
 * the docId and name stored in preferences, and opens CallActivity from the success callback.
 */
package com.solrelin.jl.wydoctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.log.L;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirex.sdk.otf.ConnectNemoCallback;
import com.valvirex.sdk.otf.LoginResponseData;
import com.valvirex.sdk.otf.NemoSDK;
import com.bridarix.utils.TextUtil;
import com.solrelin.jl.wydoctor.Glide.GlideUtil;
import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.activity.InterViewListActivity;
import com.solrelin.jl.wydoctor.activity.InterviewDetailActivity;
import com.solrelin.jl.wydoctor.activity.LoginActivity;
import com.solrelin.jl.wydoctor.api.WYApp;
import com.solrelin.jl.wydoctor.domain.VideoItem;
import com.solrelin.jl.wydoctor.utils.PreferencesUtil;
import com.solrelin.jl.wydoctor.utils.StringUtils;
import com.solrelin.jl.wydoctor.utils.TimeUtils;
import com.solrelin.jl.wydoctor.utils.ToastUtil;
import com.solrelin.jl.wydoctor.xiaoyu.CallActivity;

import java.util.List;

public class InterviewListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Holds the exact list passed to setDatas, not a copy, and stays null until then; getCount
     * treats null as empty.
     */
    private List<VideoItem> mDatas;

    public InterviewListAdapter(Context ct) {
        this.mContext = ct;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the ListView can be attached before any data
        // arrives.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable once setDatas swaps in a different
        // list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled rows reuse the ViewHolder stored in the tag, which skips repeated findViewById
        // calls; new rows are inflated and get their holder attached.
        if (convertView == null) {
            // Inflating with a null parent means the layout's root layout parameters are not
            // applied to the row.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_interview_list_item, null);
            holder = new ViewHolder();
            holder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
            holder.userUrlIv = (ImageView) convertView.findViewById(R.id.userUrlIv);
            holder.userNameTv = (TextView) convertView.findViewById(R.id.userNameTv);
            holder.userAgeTv = (TextView) convertView.findViewById(R.id.userAgeTv);
            holder.stateTv = (TextView) convertView.findViewById(R.id.stateTv);
            holder.gestationalTv = (TextView) convertView.findViewById(R.id.gestationalTv);
            holder.problemmsTv = (TextView) convertView.findViewById(R.id.problemmsTv);
            holder.checkTheDetailsTv = (TextView) convertView.findViewById(R.id.checkTheDetailsTv);
            holder.turnOnTheVideoTv = (TextView) convertView.findViewById(R.id.turnOnTheVideoTv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VideoItem videoItem = mDatas.get(position);
        // The format_yuyue template gets two values, the start and end times, each converted by
        // TimeUtils.transForDate, in that order.
        holder.timeTv.setText(String.format(mContext.getString(R.string.format_yuyue), TimeUtils.transForDate(videoItem.starTime)
                , TimeUtils.transForDate(videoItem.endTime)));
        GlideUtil.loadImageViewLoading(mContext, videoItem.userUrl, holder.userUrlIv, R.drawable.video_icon_photo, R.drawable.video_icon_photo);
        holder.userNameTv.setText(videoItem.userName);
        holder.userAgeTv.setText(String.format(mContext.getString(R.string.format_age), videoItem.userAge));
        // 表示状态
        setState(videoItem.state, holder.stateTv, holder.turnOnTheVideoTv);
        holder.gestationalTv.setText(String.format(mContext.getString(R.string.format_gestational_string), videoItem.gestationalWeek, videoItem.weekDys));
        // Prefixes the problem text with a fixed "problem description:" label.
        holder.problemmsTv.setText("问题描述：" + videoItem.problemms);

        // The item goes into the view's tag, and the click handler reads it back from there. Each
        // bind sets a new tag and listener, so a recycled row acts on the item it shows now.
        holder.checkTheDetailsTv.setTag(videoItem);
        holder.checkTheDetailsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoItem videoItem = (VideoItem) v.getTag();
                String cusId = videoItem.cusId;
                // The detail screen opens only when both cusId and svId are non-empty; the first
                // empty one found shows its own toast. The whole VideoItem travels as the
                // "videoItem" extra, which requires it to be Serializable or Parcelable.
                if (StringUtils.isEmpty(cusId)) {
                    ToastUtil.toast(mContext,"客户Id为空");
                } else {
                    String svId = videoItem.svId;
                    if (StringUtils.isEmpty(svId)) {
                        ToastUtil.toast(mContext,"订单Id为空");
                    } else {
                        Intent intent = new Intent(mContext, InterviewDetailActivity.class);
                        intent.putExtra("videoItem", videoItem);
                        mContext.startActivity(intent);
                    }
                }
            }
        });
        holder.turnOnTheVideoTv.setTag(videoItem);
        holder.turnOnTheVideoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final VideoItem videoItem = (VideoItem) v.getTag();
                // Any state other than 1 stops here with a toast using the same labels setState
                // shows: 0 expired, 2 not started, 3 ended, anything else abnormal. For example,
                // state 2 shows "未开始" and no call starts.
                if (videoItem.state != 1) {
                    String stateText = "异常";
                    if (videoItem.state == 0) {
                        stateText = "已过期";
                    } else if (videoItem.state == 2) {
                        stateText = "未开始";
                    } else if (videoItem.state == 3) {
                        stateText = "已结束";
                    }
                    ToastUtil.toast(mContext,stateText);
                    return;
                }
                // xyId, svYsxm and docId must each be non-empty, checked in that order; the first
                // empty one shows a toast and ends the click. xyId becomes the callId extra and
                // svYsxm the displayName extra.
                final String xyId = videoItem.xyId;
                if (StringUtils.isEmpty(xyId)) {
                    ToastUtil.toast(mContext,"呼叫号为空");
                    return;
                }
                final String svYsxm = videoItem.svYsxm;
                if (StringUtils.isEmpty(svYsxm)) {
                    ToastUtil.toast(mContext,"医生姓名为空");
                    return;
                }
                String docId = videoItem.docId;
                if (StringUtils.isEmpty(docId)) {
                    ToastUtil.toast(mContext,"医生id为空");
                    return;
                }

                // When the app already reports the link as connected, no login is needed and the
                // call opens directly.
                if (WYApp.getInstance().isXyLinkStatus()) {
                    Log.d("小鱼",xyId);
                    Intent intent = new Intent(mContext, CallActivity.class);
                    intent.putExtra("callId", xyId);
                    intent.putExtra("displayName", svYsxm);
                    intent.putExtra("docId",videoItem.docId);
                    intent.putExtra("cusId",videoItem.cusId);

                    mContext.startActivity(intent);
                } else {
                    // Both the stored docId and name must be present to log in, the name as
                    // display name and the docId as account id; otherwise the user is sent to log
                    // in again.
                    final String accountDocId = PreferencesUtil.getString(mContext,"docId");
                    final  String name = PreferencesUtil.getString(mContext,"name");
                    if(!TextUtil.isEmpty(accountDocId)&&!TextUtil.isEmpty(name)){
                        // Both callbacks switch to the UI thread through the host activity, which
                        // means casting mContext to InterViewListActivity. Any exception there is
                        // swallowed, so that click then shows no toast and opens no call.
                        NemoSDK.getInstance().loginExternalAccount(name, accountDocId, new ConnectNemoCallback() {
                            @Override
                            public void onFailed(final int errorCode) {
                                L.e("a", "匿名登录失败，错误码：" + errorCode);
                                try{
                                    ((InterViewListActivity)mContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Error codes 1, 2 and 6 get their own messages
                                            // (invalid parameters, network failure, service
                                            // error); any other code is shown with its number.
                                            if (errorCode == 1) {
                                                Toast.makeText(mContext, "无效参数", Toast.LENGTH_SHORT).show();
                                            } else if (errorCode == 2) {
                                                Toast.makeText(mContext, "网络连接失败,请检测网络", Toast.LENGTH_SHORT).show();
                                            } else if (errorCode == 6) {
                                                Toast.makeText(mContext, "app服务异常,请联系客服", Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(mContext, "小鱼登录失败，错误码：" + errorCode, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });

                                }catch (Exception e){}
                            }
                            @Override
                            public void onSuccess(LoginResponseData data, final boolean isDetectingNetworkTopology) {
                                L.i("a", "登录成功，号码为：" + data);
                                try{
                                    ((InterViewListActivity)mContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            String msg = "登录成功";
                                            if (isDetectingNetworkTopology) {
                                                msg += ", 需要探测网络";
                                            }
                                            Log.d("小鱼",xyId);

                                            // Builds the same four extras as the direct path, so
                                            // CallActivity gets identical input however it is
                                            // reached.
                                            Intent intent = new Intent(mContext, CallActivity.class);
                                            intent.putExtra("callId", xyId);
                                            intent.putExtra("displayName", svYsxm);
                                            intent.putExtra("docId",videoItem.docId);
                                            intent.putExtra("cusId",videoItem.cusId);

                                            mContext.startActivity(intent);

                                        }
                                    });
                                }catch (Exception e){}

                            }
                            @Override
                            public void onNetworkTopologyDetectionFinished(LoginResponseData loginResponseData) {

                            }
                        });
                    }else{
                        // With no stored account, the user is sent to LoginActivity and the list
                        // screen is finished, which assumes mContext is an InterViewListActivity.
                        ToastUtil.toast(mContext,"账号信息为空,请重新登录!");
                        mContext.startActivity(new Intent(mContext, LoginActivity.class));
                        ((InterViewListActivity)mContext).finish();
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * State 1 is the only callable state: its label comes from the waiting_for_the resource in
     * red1, and the call button is blue1. Every other value gets a fixed label in black6 with the
     * button greyed to black9, and the default branch catches unknown codes, for example state 7
     * shows "异常".
     */
    private void setState(int state, TextView stateTv, TextView turnOnTheVideoTv) {
        switch (state) {
            case 0:
                stateTv.setText("已过期");
                stateTv.setTextColor(ContextCompat.getColor(mContext, R.color.black6));
                turnOnTheVideoTv.setTextColor(ContextCompat.getColor(mContext, R.color.black9));
                break;
            case 1:
                stateTv.setText(R.string.waiting_for_the);
                stateTv.setTextColor(ContextCompat.getColor(mContext, R.color.red1));
                turnOnTheVideoTv.setTextColor(ContextCompat.getColor(mContext, R.color.blue1));
                break;
            case 2:
                stateTv.setText("未开始");
                stateTv.setTextColor(ContextCompat.getColor(mContext, R.color.black6));
                turnOnTheVideoTv.setTextColor(ContextCompat.getColor(mContext, R.color.black9));
                break;
            case 3:
                stateTv.setText("已结束");
                stateTv.setTextColor(ContextCompat.getColor(mContext, R.color.black6));
                turnOnTheVideoTv.setTextColor(ContextCompat.getColor(mContext, R.color.black9));
                break;
            default:
                stateTv.setText("异常");
                stateTv.setTextColor(ContextCompat.getColor(mContext, R.color.black6));
                turnOnTheVideoTv.setTextColor(ContextCompat.getColor(mContext, R.color.black9));
                break;
        }
    }

    /**
     * Replaces the list reference and redraws at once; passing null empties the list through
     * getCount.
     */
    public void setDatas(List<VideoItem> datas) {
        this.mDatas = datas;
        notifyDataSetChanged();
    }

    /**
     * Caches the row's child views so a recycled row skips repeated lookups; getView stores it in
     * the row's tag.
     */
    static class ViewHolder {
        TextView timeTv;
        ImageView userUrlIv;
        TextView userNameTv;
        TextView userAgeTv;
        TextView stateTv;
        TextView gestationalTv;
        TextView problemmsTv;
        TextView checkTheDetailsTv;
        TextView turnOnTheVideoTv;
    }

}
