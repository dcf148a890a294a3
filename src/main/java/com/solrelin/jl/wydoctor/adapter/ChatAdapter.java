/*
 * Binds a list of chat messages to rows that each hold a left and a right bubble, shows one side
 * by sender type, and fills it with text, an image or a voice clip by message type. Image taps
 * gather the paths of all image messages and open a pager activity at the tapped one. Voice taps
 * share one MediaPlayer across the whole adapter: playRecord downloads the clip in the background,
 * then plays it and starts a Timer that animates the row's icon. stopPlay releases the player,
 * cancels the timer and resets the icon. The fields isPlaying, lastClickedTime and index carry
 * playback state between taps and rows, and timer updates are posted to the main looper.
 */
package com.solrelin.jl.wydoctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridarix.net.Http;
import com.bridarix.utils.AsyncTask;
import com.bridarix.utils.ImageUtil;
import com.bridarix.utils.PubUtil;
import com.bridarix.view.activity.ImageViewPagerActivity;
import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.domain.MessageList;
import com.solrelin.jl.wydoctor.utils.FaceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChatAdapter extends BaseAdapter {
    private Context ct;
    private List<MessageList.Message> datas;

    private boolean isPlaying;
    /**
     * Fires updateRecordImage once a second while a clip plays; it is replaced on each new play
     * and cancelled in stopPlay.
     */
    private Timer timerUpdateRecordImage;
    /**
     * The single player for every voice row; stopPlay releases it but keeps the reference, so a
     * non-null value does not mean a usable player, which is why the click handler also checks
     * isPlaying.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Current frame of the three-frame animation, kept between 0 and 2; it is shared by all plays
     * and not reset, so a new clip continues from the last frame shown.
     */
    private int index;

    /**
     * Holds item.time of the last tapped voice row; while playing, a tap whose item has the same
     * time stops playback and any other time switches clips.
     */
    private long lastClickedTime;
    /**
     * Frames cycled by updateRecordImage; frame 2 is also the resting image that stopPlay sets.
     */
    private int[] anim_left = new int[]{R.drawable.ic_playvoice_01, R.drawable.ic_playvoice_02, R.drawable.ic_playvoice_03};
    private int[] anim_right = new int[]{R.drawable.ic_playvoice_me01, R.drawable.ic_playvoice_me02, R.drawable.ic_playvoice_me03};

    /**
     * Can return a player already released by stopPlay, since the field keeps its reference after
     * release.
     */
    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * Views of one bubble side; the same ids are looked up inside the left layout and inside the
     * right layout.
     */
    class ChatView {
        ImageView ivHead;
        TextView tvTime;
        TextView tvName;
        TextView tvTextContent;
        ImageView ivImageContent;
        //语音
        LinearLayout llayoutRecord;
        ImageView ivRecord;
        TextView tvRecordTime;
        TextView tvRecordSize;
    }

    /**
     * Stored in the row's tag; chatView[0] belongs to vLeft and chatView[1] to vRight, and getView
     * binds only one of them per row.
     */
    class Holder {
        ChatView[] chatView;
        View vLeft;
        View vRight;

        public Holder() {
            this.chatView = new ChatView[2];

            this.chatView[0] = new ChatView();
            this.chatView[1] = new ChatView();
        }
    }

    public ChatAdapter(Context ct, List<MessageList.Message> mData) {
        this.ct = ct;
        this.datas = mData;
    }

    @Override
    public int getCount() {
        // A null list reads as an empty adapter.
        return datas != null ? datas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A row is reused only when it carries a Holder tag; otherwise it is inflated and both
        // sides' views are looked up once and cached.
        if (convertView != null && convertView.getTag() != null) {
            holder = (Holder) convertView.getTag();
        } else {
            holder = new Holder();

            convertView = View.inflate(ct, R.layout.item_list_chat_msg, null);

            holder.vLeft = convertView.findViewById(R.id.llayout_left);
            holder.vRight = convertView.findViewById(R.id.llayout_right);

            holder.chatView[0].ivHead = (ImageView) holder.vLeft.findViewById(R.id.iv_head);
            holder.chatView[0].tvTime = (TextView) holder.vLeft.findViewById(R.id.tv_time);
            holder.chatView[0].tvTextContent = (TextView) holder.vLeft.findViewById(R.id.tv_content);
            holder.chatView[0].ivImageContent = (ImageView) holder.vLeft.findViewById(R.id.iv_content);
            holder.chatView[0].llayoutRecord = (LinearLayout) holder.vLeft.findViewById(R.id.voice_layout);
            holder.chatView[0].ivRecord = (ImageView) holder.vLeft.findViewById(R.id.iv_record);
            holder.chatView[0].tvRecordTime = (TextView) holder.vLeft.findViewById(R.id.tv_record_time);
            holder.chatView[0].tvRecordSize = (TextView) holder.vLeft.findViewById(R.id.tv_recode_size);
            holder.chatView[0].tvName = (TextView) holder.vLeft.findViewById(R.id.tv_name);

            holder.chatView[1].ivHead = (ImageView) holder.vRight.findViewById(R.id.iv_head);
            holder.chatView[1].tvTime = (TextView) holder.vRight.findViewById(R.id.tv_time);
            holder.chatView[1].tvTextContent = (TextView) holder.vRight.findViewById(R.id.tv_content);
            holder.chatView[1].ivImageContent = (ImageView) holder.vRight.findViewById(R.id.iv_content);
            holder.chatView[1].llayoutRecord = (LinearLayout) holder.vRight.findViewById(R.id.voice_layout);
            holder.chatView[1].ivRecord = (ImageView) holder.vRight.findViewById(R.id.iv_record);
            holder.chatView[1].tvRecordTime = (TextView) holder.vRight.findViewById(R.id.tv_record_time);
            holder.chatView[1].tvRecordSize = (TextView) holder.vRight.findViewById(R.id.tv_recode_size);
            holder.chatView[1].tvName= (TextView) holder.vRight.findViewById(R.id.tv_name);

            convertView.setTag(holder);
        }

        final MessageList.Message item = datas.get(position);

        // Sender type 2 uses the right side; any other value, including 1, uses the left side.
        ChatView chatView = holder.chatView[0];
        if (item.msgFromType == 2) {
            holder.vLeft.setVisibility(View.GONE);
            holder.vRight.setVisibility(View.VISIBLE);

            chatView = holder.chatView[1];
        } else {
            holder.vLeft.setVisibility(View.VISIBLE);
            holder.vRight.setVisibility(View.GONE);
        }

        chatView.tvTime.setText(item.msgTime);
        // Each case sets the visibility of all three content views because a recycled row keeps
        // whatever the previous message showed.
        switch (item.msgType) {
            case 1:
                chatView.tvTextContent.setVisibility(View.VISIBLE);
                chatView.tvTextContent.setText(FaceUtil.replace(ct, PubUtil.ToDBC(item.msg)));

                chatView.ivImageContent.setVisibility(View.GONE);
                chatView.llayoutRecord.setVisibility(View.GONE);
                break;

            case 2:
                chatView.tvTextContent.setVisibility(View.GONE);
                chatView.ivImageContent.setVisibility(View.VISIBLE);

                if(null != item.msg){
                    // For a message "a;b" the bubble shows b, and for a message without a
                    // separator it shows the whole message; the viewer opened on tap receives the
                    // first segment instead.
                    String[] bmpContent = item.msg.split(";");
                    if(null != bmpContent && bmpContent.length == 2){
                        ImageUtil.setImage(bmpContent[1], chatView.ivImageContent);
                    } else if(null != bmpContent && bmpContent.length == 1){
                        ImageUtil.setImage(bmpContent[0], chatView.ivImageContent);
                    }
                }

                // The pager list is built at tap time from the current data. For messages [text,
                // image A, image B tapped, image C] paths becomes [A, B, C] and cur becomes 1.
                chatView.ivImageContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        int cur = 0;
                        ArrayList<String> paths = new ArrayList<String>();
                        for(int i = 0; i<datas.size(); i++)
                        {
                            MessageList.Message curItem = datas.get(i);
                            if(curItem.msgType == 2)
                            {
                                if(null != curItem.msg)
                                {
                                    paths.add(curItem.msg.split(";")[0]);
                                }
                                // Compared by reference, so the tapped message is found even when
                                // another image has the same path.
                                if(curItem == item)
                                {
                                    cur =  paths.size() -1;
                                }
                            }
                        }
                        Intent it = new Intent(ct, ImageViewPagerActivity.class);
                        it.putExtra("cur", cur);
                        it.putStringArrayListExtra("path", paths);
                        ct.startActivity(it);

                    }
                });

                chatView.llayoutRecord.setVisibility(View.GONE);
                break;

            case 3:
                chatView.tvTextContent.setVisibility(View.GONE);
                chatView.ivImageContent.setVisibility(View.GONE);

                chatView.llayoutRecord.setVisibility(View.VISIBLE);
                final ChatView view = chatView;
                // The duration gets a trailing double quote, so 12 is shown as 12".
                chatView.tvRecordTime.setText(item.msgLength + "\"");

                // Cuts the message in place at the first ';', so later binds and the download in
                // playRecord use only the first segment.
                if(item.msg.contains(";")) {
                    item.msg = item.msg.split(";")[0];
                }

                // The width grows 5 px per second up to 40 seconds (12 s gives 60, 40 s gives
                // 200); any longer clip gets a fixed 250.
                if (item.msgLength > 40) {
                    chatView.tvRecordSize.setWidth(250);
                } else {
                    chatView.tvRecordSize.setWidth(item.msgLength * 5);
                }
                chatView.llayoutRecord.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Playing with the same row tapped again stops it; playing with another
                        // row tapped switches to it; when nothing is playing, any tap starts
                        // playback.
                        if (mediaPlayer != null && isPlaying) {
                            if (lastClickedTime == item.time) {
                                //暂停播放
                                stopPlay(view, item);
                            } else {
                                playRecord(view, item);
                            }
                        } else {
                            playRecord(view, item);
                        }
                        // Recorded after every tap, so a second tap on the same row while it plays
                        // stops it.
                        lastClickedTime = item.time;
                    }
                });
                break;
        }

        chatView.tvName.setText(item.msgFromName);
        // A non-null avatar is loaded into the chosen side only; both sender branches are empty,
        // so either side loads it the same way.
        if (null != item.msgFromHeaderSmall) {
            if (item.msgFromType == 1) {
            }else if(item.msgFromType == 2) {
            }
            ImageUtil.setImage(item.msgFromHeaderSmall, chatView.ivHead);
        }else if(item.msgFromHeaderSmall == null){
            // Without an avatar, two drawables are decoded at half width and height (inSampleSize
            // 2), kid56 set on the left head and yisheng0010 on the right, whichever side is
            // visible.
            BitmapFactory.Options defaultHeadOptions = new BitmapFactory.Options();
            defaultHeadOptions.inSampleSize = 2;
            Bitmap defaultPatientHead = BitmapFactory.decodeResource(ct.getResources(),R.mipmap.kid56,defaultHeadOptions);
            Bitmap defaultDoctorHead = BitmapFactory.decodeResource(ct.getResources(),R.mipmap.yisheng0010,defaultHeadOptions);
            holder.chatView[0].ivHead.setImageBitmap(defaultPatientHead);
            holder.chatView[1].ivHead.setImageBitmap(defaultDoctorHead);
        }

        return convertView;
    }

    /**
     * Stops and releases any current player at once, so the old clip goes quiet while the new one
     * downloads; item.msg is then downloaded off the main thread and the string Http.download
     * returns is used as the data source.
     */
    private void playRecord(final ChatView view, final MessageList.Message item) {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Exception e) {

            }
        }
        //下载声音 在播放
        new AsyncTask<String, String, String>() {
            // 在后台执行
            @Override
            protected String doInBackground(String... params) {
                return Http.download(ct, params[0]);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                System.out.println("item.msg ====== " + item.msg);
                // A fresh player is needed on every play. A player from an earlier tap whose clip
                // came first is released here, so only the last one plays.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                // prepare is synchronous and runs here on the main thread in onPostExecute; a
                // failure in setDataSource, prepare or start goes to the catch, which calls
                // stopPlay.
                mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(s);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    mediaPlayer.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(android.media.MediaPlayer mp) {
                            stopPlay(view, item);
                        }
                    });

                    // Set only after start has succeeded, so a failed play leaves isPlaying false.
                    isPlaying = true;

                    // Cancelling the previous timer keeps a single animation running when one clip
                    // replaces another.
                    if (timerUpdateRecordImage != null) {
                        timerUpdateRecordImage.cancel();
                    }
                    timerUpdateRecordImage = new Timer();
                    // The first frame change comes after 1000 ms, then one follows every 1000 ms
                    // until stopPlay cancels the timer.
                    timerUpdateRecordImage.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            updateRecordImage(view, item);
                        }
                    }, 1000, 1000);
                } catch (Exception e) {
                    stopPlay(view, item);
                }
            }
        }.execute(item.msg);

    }

    /**
     * Runs on the Timer's own thread, so the icon change is posted to the main looper; frames
     * advance 0, 1, 2, then wrap back to 0.
     */
    private void updateRecordImage(final ChatView view, MessageList.Message item) {
        Handler mainHandler = new Handler(ct.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                view.ivRecord.setImageResource(anim_left[index]);
                index++;
                if (index > 2) {
                    index = 0;
                }
            }
        });
    }

    /**
     * Reached from a tap on the playing row, from the completion listener and from a failed play;
     * isPlaying is cleared first, so the next tap starts a new play.
     */
    private void stopPlay(final ChatView view, MessageList.Message item) {
        isPlaying = false;
        if (mediaPlayer != null) {
            try {
                // stop throws IllegalStateException when the player is in a state that cannot
                // stop; it is ignored so release still runs.
                mediaPlayer.stop();
            } catch (Exception e) {

            }
            mediaPlayer.release();
        }
        if (timerUpdateRecordImage != null) {
            timerUpdateRecordImage.cancel();
        }
        // Timer cancellation does not touch views, so the reset to the resting frame is posted to
        // the main thread like the animation frames.
        Handler mainHandler = new Handler(ct.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                view.ivRecord.setImageResource(anim_left[2]);
            }
        });
    }

    /**
     * Plain holder for one chat entry; the constructor leaves id null and recordTime at -1.
     */
    public static class ChatItem {
        public String id;
        public String sender;
        public String head;
        public long time;
        public int type;
        public String content;
        public int recordTime = -1;

        public ChatItem(String sender, String head, long time, int type,
                        String content) {
            this.sender = sender;
            this.head = head;
            this.time = time;
            this.type = type;
            this.content = content;
        }
    }
}
