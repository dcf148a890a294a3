/*
 * Runs a consultation chat screen: it loads a session's message history from the server, shows it
 * in a ListView through ChatAdapter, and lets the user send text, photos and press-and-hold voice
 * clips. Photos and voice files are uploaded first, and the paths the server returns become the
 * body that sendMsg posts; the first send can also take a new session id from the reply. New
 * messages arrive two ways: a solrelin.new.msg broadcast for the open session, and
 * NewMessagePoller, which re-posts itself on mHandler every pollDelay milliseconds and appends
 * only unseen ids. The shared mData list backs the adapter, so additions are followed by
 * notifyDataSetChanged or by a new adapter over it. Camera, microphone and storage permissions go
 * through the helper that PermissionsDispatcher generates.
 */
package com.solrelin.jl.wydoctor.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bridarix.utils.DateUtil;
import com.bridarix.utils.FilePathUtils;
import com.bridarix.utils.ImageUtil;
import com.bridarix.utils.MediaRecordUtil;
import com.bridarix.utils.TextUtil;
import com.bridarix.utils.ToastUtil;
import com.bridarix.view.activity.ImageChooserActivity;
import com.solrelin.jl.wydoctor.R;
import com.solrelin.jl.wydoctor.adapter.ChatAdapter;
import com.solrelin.jl.wydoctor.base.BaseActivity;
import com.solrelin.jl.wydoctor.base.BaseResponse;
import com.solrelin.jl.wydoctor.cache.WYCache;
import com.solrelin.jl.wydoctor.cache.WYDbHelper;
import com.solrelin.jl.wydoctor.common.Constant;
import com.solrelin.jl.wydoctor.domain.MessageList;
import com.solrelin.jl.wydoctor.domain.UpLoaded;
import com.solrelin.jl.wydoctor.net.RequestTask;
import com.solrelin.jl.wydoctor.net.XyCallback;
import com.solrelin.jl.wydoctor.net.XyNetUtils;
import com.solrelin.jl.wydoctor.utils.CommonUtil;
import com.solrelin.jl.wydoctor.utils.FaceUtil;
import com.solrelin.jl.wydoctor.utils.PreferencesUtil;
import com.solrelin.jl.wydoctor.utils.StringUtils;
import com.solrelin.jl.wydoctor.utils.SystemCameraUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class PicConsulChatActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "PicConsulChatActivity";
    /**
     * Delay in milliseconds between polls for new messages, 7000 = 7 seconds. It is used both for
     * the first postDelayed of a NewMessagePoller and for the poller re-scheduling itself.
     */
    private int pollDelay = 7000;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult: 0 for the
     * image chooser, 1 for the system camera.
     */
    private static final int CODE_CHOOSE_PHOTO = 0; // 相册
    private static final int CODE_TAKE_PHOTO = 1;   // 相机
    private RelativeLayout backPic;
    private ListView lvMsg;
    /**
     * Panels below the input bar. showFaceViewPager, showMoreGrid, changeToKeyboard and hideAll
     * each leave at most one of the two visible.
     */
    private View layoutMore;
    private View layoutFace;
    // ActionBar Widget
    private ImageView ivVoice;

    // Bottom Widget
    private LinearLayout llayoutInput;
    private EditText edtInput;
    private ImageView ivface;

    // Chat Voice Widget
    private LinearLayout llayoutVoice;
    private ImageView ivVoiceMic;
    private TextView tvVoiceNote;
    private TextView tvVoiceTime;

    // Chat Face Widget
    private ViewPager vpFace;
    private TextView tvFacePageIndex;
    private ImageView ivMore;
    private Button btnVoice;
    private Button btnSend;

    // Adapter
    private ChatAdapter adapter;

    // Temp Param
    private boolean isTalking;
    /**
     * Wall-clock start of the current voice recording. On release the clip is kept only if at
     * least 1000 ms have passed since this moment.
     */
    private long timeRecordStart;
    /**
     * Screen height in pixels, used to decide whether the finger is still inside the bottom
     * quarter of the screen while recording.
     */
    private int screenHeight;

    /**
     * Main-thread handler. Timer callbacks post their view updates here, and the poller and its
     * re-scheduling also run on it.
     */
    private Handler mHandler = new Handler();
    /**
     * Counts the seconds of a recording and finishes the clip when it runs out. Every way a
     * recording ends cancels it.
     */
    private CountDownTimer timerRecord;
    /**
     * Background Timer that samples the microphone level while the recording note is shown.
     */
    private Timer timerUpdateMic;
    private MediaPlayer mediaPlayer;

    /**
     * recordChecking is true while the one-off test recording started by checkRecord is running.
     * recordChecked becomes true once that test has been stopped and its file could be opened, and
     * from then on the test is not repeated.
     */
    private boolean recordChecking = false;
    private boolean recordChecked = false;

    /**
     * File of the current voice clip, named from DateUtil.curTime2Str(). endRecord uploads it, and
     * deleteRecordFile removes it when the clip is too short or cancelled.
     */
    private String recordPath;
    /**
     * Seconds counted by timerRecord ticks for the current clip. It is sent as the voice length
     * and must be at least 1 on release.
     */
    private int recordTime;

    /**
     * Server session id from the intent extra id. Null means no session yet; in that case the
     * first successful send may set it from the reply.
     */
    private String sessionId;
    /**
     * Patient id from the intent extra cusId. When it is present, the screen first asks the server
     * for the session status, and sendMsg sends this id as cusId instead of the message's sender
     * id.
     */
    private String cusId;
    /**
     * Sender id and name of the first loaded message. They are reused as msgFrom and msgFromName
     * on every outgoing message, and as the sender name of pushed messages.
     */
    private String msgFrom;
    private String msgFromName;
    /**
     * Integer read from the status request's data field. A value of 2 makes the screen drop the
     * session id and start with an empty list.
     */
    private int status;
    /**
     * Message list backing ChatAdapter. loadData replaces the reference with the server's list, so
     * an adapter built on the old list has to be rebuilt, which bindData does.
     */
    private List<MessageList.Message> mData;
    private boolean flag;

    /**
     * Target file for the next picked or captured photo. It must still hold the same path when
     * onActivityResult runs, because the result is read from and saved to it.
     */
    private String photoPath;
    /**
     * Value from preferences sent as the appId header on list, upload and poll requests.
     */
    private String appid;
    /**
     * Latest poller instance, kept so onDestroy can remove its pending callback from mHandler.
     */
    private NewMessagePoller newMessagePoller;

    /**
     * When true, the input bar is hidden and only a close button is shown. It is set from the
     * intent, or later when the last loaded message has sessionState 2.
     */
    private boolean readOnly = false;

    private static final boolean DEBUG = true;

    /**
     * Receives new-message broadcasts. It is registered in initFilter during onCreate and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("solrelin.new.msg".equals(intent.getAction())) {
                try {
                    String message = intent.getStringExtra("message");
                    System.out.println("message = " + message);
                    // Payloads that are empty after TextUtil.nullToEmpty, or of zero length, are
                    // ignored before any JSON parsing.
                    if (TextUtil.nullToEmpty(message).equals("") || message.length() <= 0)
                        return;
                    JSONObject json = new JSONObject(message);
                    // Only messages whose sessionId equals the open session are shown. A payload
                    // without sessionId becomes an empty string, so it matches nothing while a
                    // session is set.
                    if (TextUtil.nullToEmpty(json.optString("sessionId", ""))
                            .equals(sessionId)) {
                        ChatAdapter.ChatItem chatItem = parse(json);
                        // The pushed item is converted to a MessageList.Message so it fits mData.
                        // Its sender name comes from msgFromName of the loaded history, not from
                        // the payload.
                        MessageList.Message pushed = new MessageList.Message(chatItem.sender, msgFromName, chatItem.time,
                                chatItem.type, chatItem.content);
                        pushed.msgId = chatItem.id;
                        pushed.msgFromHeaderSmall = chatItem.head;
                        mData.add(pushed);
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    };
    /**
     * The local user's name and avatar from preferences. They are written onto every outgoing
     * message so the local copy shows the user's own details.
     */
    String headImg = null;
    String name = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent's id is the session id and cusId the patient id; either can be absent.
        sessionId = getIntent().getStringExtra("id");
        cusId = getIntent().getStringExtra("cusId");
        System.out.println("sessionId==" + sessionId);
        if (sessionId != null) {
            // Stores the current session id in preferences under the key sessiond.
            PreferencesUtil.putString(context, "sessiond", sessionId);
        }
        name = PreferencesUtil.getString(this, "name");
        headImg = PreferencesUtil.getString(this, "headImg");
        readOnly = getIntent().getBooleanExtra("readOnly", false);
        // Default photo target until an album or camera pick replaces it with a timestamped path.
        photoPath = FilePathUtils.getInstance(context).getDefaultFilePath() + "/" + "temp.jpg";

        appid = PreferencesUtil.getString(context, "appid");

        // Without a patient id the history is loaded at once; with one, getSessionStatus decides
        // first. initList uses lvMsg, so the views must already be bound by the time this body
        // runs.
        if (cusId == null) {
            initList();
            loadData();
        }
        if (cusId != null) {
            getSessionStatus();

        }
        // Runs only for a non-empty session id and marks its messages through updateMsg.
        if (StringUtils.isNotEmpty(sessionId)) {
            updateMsg(sessionId);
        }
        // The broadcast receiver is registered before the startup request for camera, microphone
        // and storage permissions.
        initFilter();
        PicConsulChatActivityPermissionsDispatcher.needsPmnWithCheck(this);
    }

    /**
     * Posts to URL_ADVICE_UPDATEMSGSTATUS with the given id appended to the URL. The empty
     * onFailure keeps errors silent.
     */
    private void updateMsg(String msgId) {

        XyNetUtils.postString(context, Constant.Server.URL_ADVICE_UPDATEMSGSTATUS + msgId, new XyCallback<BaseResponse>(this) {
            @Override
            public void onFailure(Call call, Exception e, int id) {
            }
        });
    }

    /***
     * 获取当前会话状态
     */
    private void getSessionStatus() {
        // With no session id there is nothing to ask. The list is prepared, and loadData returns
        // without a request because sessionId is null.
        if (sessionId == null) {
            flag = true;
            initList();
            loadData();
        } else {
            JSONObject jo = new JSONObject();
            try {
                jo.put("id", sessionId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Asks /advice/session/status for the session's state; the answer arrives in
            // responseResult.
            new RequestTask(context, "/advice/session/status", jo, new RequestTask.RequestListener() {
                @Override
                public void responseResult(JSONObject jsonObject) {

                    status = jsonObject.optInt("data");
                    // For status 2, the session id is cleared and a bare list started, so the
                    // first send goes out without a sessionId and may receive a new one; no
                    // adapter exists until sendMsg builds one. Any other status loads the history,
                    // locks the session through CommonUtil, and sets tag to 2 so sendMsg keeps
                    // this session id.
                    if (status == 2) {
                        sessionId = null;
                        mData = new ArrayList<>();
                    } else {
                        initList();
                        loadData();
                        CommonUtil.lockSessionId(context, sessionId);
                        tag = 2;
                    }

                }

                @Override
                public void responseException(String errorMessage) {
                    // On failure the local list and adapter are still prepared so sends have
                    // somewhere to appear. The toast is skipped once the activity is finishing.
                    initList();
                    if (!PicConsulChatActivity.this.isFinishing()) {
                        ToastUtil.showMessage(context, errorMessage);
                    }
                }
            }, false, null).execute();
        }
    }

    /**
     * Fetches the session's full message list as JSON with the appId header. It does nothing while
     * sessionId is null.
     */
    private void loadData() {
        String appid = PreferencesUtil.getString(context, "appid");
        if (sessionId != null) {


            JSONObject json = new JSONObject();
            try {
                json.put("id", sessionId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            OkHttpUtils.postString()
                    .url(Constant.Server.URL_ADViCEMsgList).content(json.toString())
                    .addHeader("appId", appid)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .build()
                    .execute(new StringCallback() {
                        // Errors are only printed. The list stays as initList left it, and polling
                        // is never started from this path.
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            System.out.println("对话列表onError() called with: " + "call = [" + call + "], e = [" + e + "], id = [" + id + "]");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            mData.clear();
                            String ids = "";
                            Gson gson = new Gson();
                            MessageList messageList = gson.fromJson(response, MessageList.class);
                            if (messageList.data != null) { // none in a failed reply, e.g. an expired sign-in
                                mData = messageList.data;
                            }
                            // The first message's sender id and name become the identity for
                            // outgoing messages. With an empty list they keep their earlier
                            // values.
                            if (mData.size() > 0) {
                                msgFrom = mData.get(0).msgFrom;
                                msgFromName = mData.get(0).msgFromName;
                            }
                            // Builds a comma-joined id list with a trailing comma; ids a and b
                            // give "a,b,". Null entries are skipped.
                            for (int i = 0; i < mData.size(); i++) {
                                MessageList.Message item = mData.get(i);
                                if (item != null) {
                                    ids += (item.msgId + ",");
                                }
                            }

                            // Polling starts only from report's success callback, so the ids are
                            // reported first. bindData then builds a new adapter because mData now
                            // points at the server's list.
                            report(ids);
                            bindData(mData);
                            // 已结束，只显示对话内容，不能发送消息
                            if (mData != null && mData.size() > 0 && mData.get(mData.size() - 1).sessionState == 2) {
                                readOnly = true;
                                changeRead();
                            }

                        }
                    });
        }
    }

    /**
     * Sends the collected ids to /advice/msg/report. On success it starts the poll loop, and on
     * failure it shows the error unless the activity is finishing.
     */
    private void report(String ids) {

        JSONObject json = new JSONObject();
        try {
            json.put("id", ids);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new RequestTask(context, "/advice/msg/report", json, new RequestTask.RequestListener() {
            @Override
            public void responseResult(JSONObject jsonObject) {
                newMessagePoller = new NewMessagePoller();
                mHandler.postDelayed(newMessagePoller, pollDelay);   // 定时拉取新消息
            }

            @Override
            public void responseException(String errorMessage) {
                if (!PicConsulChatActivity.this.isFinishing()) {
                    ToastUtil.showMessage(context, errorMessage);
                }
            }
        }, false, null).execute();
    }

    /**
     * Builds a fresh adapter over the given list, hides the panels on any list touch, and scrolls
     * to the end.
     */
    private void bindData(List<MessageList.Message> mData) {
        adapter = new ChatAdapter(context, mData);
        lvMsg.setAdapter(adapter);
        lvMsg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideAll();
                // Returning false lets the ListView still scroll on the same touch.
                return false;
            }
        });
        toBottom();
    }

    @Override
    public void initView() {
        backPic = (RelativeLayout) findViewById(R.id.action_bar_layout_left_pic11);
        // ActionBar
        ivVoice = (ImageView) findViewById(R.id.iv_voice);

        // Input
        llayoutInput = (LinearLayout) findViewById(R.id.llayout_input);
        edtInput = (EditText) findViewById(R.id.edt_input);
        ivface = (ImageView) findViewById(R.id.iv_face);
        btnVoice = (Button) findViewById(R.id.btn_voice);
        ivMore = (ImageView) findViewById(R.id.iv_more);
        btnSend = (Button) findViewById(R.id.btn_send);

        layoutMore = findViewById(R.id.llayout_more);
        lvMsg = (ListView) findViewById(R.id.lv_msg);
    }

    @Override
    public int setContent() {
        return R.layout.ac_pichat;
    }

    @Override
    public void initListener() {
        backPic.setOnClickListener(this);
        ivVoice.setOnClickListener(this);
        edtInput.setOnClickListener(this);
        ivface.setOnClickListener(this);
        ivMore.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        initRecordView();
        initFaceView();
        findViewById(R.id.llayout_album).setOnClickListener(this);
        findViewById(R.id.llayout_camera).setOnClickListener(this);

        // Touching the text field switches back to keyboard mode. Returning false keeps the
        // EditText's own touch handling.
        edtInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeToKeyboard();
                return false;
            }
        });
        edtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the send button only while there is text. An empty field therefore shows
                // the more icon, and an empty text message cannot be sent from the button.
                if (edtInput.getText().length() > 0) {
                    ivMore.setVisibility(View.GONE);
                    btnSend.setVisibility(View.VISIBLE);
                } else {
                    ivMore.setVisibility(View.VISIBLE);
                    btnSend.setVisibility(View.GONE);
                }
                edtInput.invalidate();
            }
        });
        // Applies the readOnly flag from the intent; loadData may call it again once the history
        // shows the session has ended.
        changeRead();
    }

    /**
     * In read-only mode, swaps the bottom input bar for btn_bottom, whose click closes the screen
     * through onClick.
     */
    private void changeRead() {
        if (readOnly) {
            findViewById(R.id.btn_bottom).setVisibility(View.VISIBLE);
            findViewById(R.id.llayout_bottom).setVisibility(View.GONE);
            findViewById(R.id.btn_bottom).setOnClickListener(this);
        } else {
            findViewById(R.id.btn_bottom).setVisibility(View.GONE);
            findViewById(R.id.llayout_bottom).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initData() {
        if (sessionId == null) {

        }

    }

    /**
     * Starts an empty mData with an adapter over it, so messages added before loadData replies
     * have a list to appear in.
     */
    private void initList() {
        mData = new ArrayList<>();
        adapter = new ChatAdapter(context, mData);
        lvMsg.setAdapter(adapter);
        SQLiteDatabase db = WYDbHelper.getInstance(context).getReadableDatabase();
        if (db.isOpen()) {
            if (sessionId != null) {
                db.beginTransaction();
                Cursor cursor = db.rawQuery("select * from consultation where user = ? and session_id = ? order by time",
                        new String[]{WYCache.getInstance().cusId, sessionId});

                while (null != cursor && cursor.moveToNext()) {
                    String sender = cursor.getString(cursor.getColumnIndex("sender"));
                    String senderImg = cursor.getString(cursor.getColumnIndex("sender_img"));
                    int type = cursor.getInt(cursor.getColumnIndex("type"));
                    long time = cursor.getLong(cursor.getColumnIndex("time"));
                    String content = cursor.getString(cursor.getColumnIndex("content"));
                    ChatAdapter.ChatItem item = new ChatAdapter.ChatItem(sender, senderImg, time, type, content);
                }
                db.endTransaction();
                db.close();
            }

        }

        lvMsg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideAll();
                return false;
            }
        });
        toBottom();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_layout_left_pic11:
                // Unlocks the session through CommonUtil before leaving. This pairs with the lock
                // taken in getSessionStatus and after the first send.
                if (sessionId != null) {
                    CommonUtil.adviceUnLock(context, sessionId);
                }
                finish();
                break;
            case R.id.btn_bottom:
                finish();
                break;
            case R.id.iv_voice:
                // Each toolbar icon toggles. If its own button or panel is showing, a tap returns
                // to the keyboard; otherwise the tap opens it.
                if (btnVoice.getVisibility() == View.VISIBLE) {
                    changeToKeyboard();
                } else {
                    changeToVoice();
                }
                break;

            case R.id.iv_face:
                if (layoutFace.getVisibility() == View.VISIBLE) {
                    changeToKeyboard();
                } else {
                    showFaceViewPager();
                }
                break;

            case R.id.iv_more:
                if (layoutMore.getVisibility() == View.VISIBLE) {
                    changeToKeyboard();
                } else {
                    showMoreGrid();
                }
                break;

            case R.id.btn_send:
                // The field is cleared before sending. The message is built with type 1, the
                // loaded sender identity and a yyyy-MM-dd HH:mm:ss timestamp, then given the local
                // user's name and avatar for display.
                String text = edtInput.getText().toString();
                edtInput.setText("");
                MessageList.Message item = new MessageList.Message(sessionId, // 会话ID
                        1, // 消息类型
                        msgFrom, // 消息来源ID
                        msgFromName, // 消息来源姓名
                        text, // 消息内容(或URL)
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())), // 消息发送时间(yyyy-MM-dd
                        // HH:mm:ss)
                        15); // 会话状态
                item.msgFromType = 2;
                item.msgFromHeaderSmall = headImg;
                item.msgFromName = name;
                mData.add(item);
                // With no session the adapter may not exist yet. sendMsg then builds one over
                // mData, which already holds this item.
                if (sessionId != null) {
                    adapter.notifyDataSetChanged();
                }
                sendMsg(item);
                break;

            case R.id.llayout_album:
                // A fresh timestamped path is set before the chooser opens, because
                // onActivityResult saves the resized pick to photoPath.
                photoPath = FilePathUtils.getInstance(context).getDefaultFilePath() + "/" + System.currentTimeMillis() + ".jpg";
                startActivityForResult(new Intent(context, ImageChooserActivity.class), CODE_CHOOSE_PHOTO);
                break;
            case R.id.llayout_camera:
                // Runs cameraNeed, and so toCamera, only once the camera permission is granted.
                // Otherwise the rationale or denial callbacks below run.
                PicConsulChatActivityPermissionsDispatcher.cameraNeedWithCheck(this);
                break;
            default:
                break;
        }
    }

    /**
     * Starts the system camera with EXTRA_OUTPUT set to a new timestamped file under the default
     * file path, using the URI from SystemCameraUtils. onActivityResult reads the photo back from
     * photoPath.
     */
    private void toCamera() {
        // 激活相机
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 设置路径
        photoPath = FilePathUtils.getInstance(context).getDefaultFilePath() + "/" + System.currentTimeMillis() + ".jpg";

        File f = new File(photoPath);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, SystemCameraUtils.getCameraUri(context, f));
        startActivityForResult(takePictureIntent, CODE_TAKE_PHOTO);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PicConsulChatActivityPermissionsDispatcher.onRequestPermissionsResult(PicConsulChatActivity.this, requestCode, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; a cancelled pick or capture sends nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CODE_CHOOSE_PHOTO:
                    // Takes the first path the chooser returns and passes it to ImageUtil.getImage
                    // with 1024 and 768. The result is saved to photoPath, and that copy is
                    // uploaded as a type 2 message.
                    String path2 = data.getStringArrayListExtra("path").get(0);
                    Bitmap bmp2 = ImageUtil.getImage(path2, 1024, 768);
                    ImageUtil.saveImage(context, photoPath, bmp2);
                    sendMultipartMsg(new MessageList.Message(sessionId, // 会话ID
                            2, // 消息类型
                            msgFrom, // 消息来源ID
                            msgFromName, // 消息来源姓名
                            photoPath, // 消息内容(或URL)
                            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())), // 消息发送时间(yyyy-MM-dd
                            // HH:mm:ss)
                            15)); // 会话状态
                    break;
                case CODE_TAKE_PHOTO:
                    // 设置缩放压缩
                    Bitmap bmp = ImageUtil.getImage(photoPath, 1024, 768);
                    ImageUtil.saveImage(context, photoPath, bmp);
                    sendMultipartMsg(new MessageList.Message(sessionId, // 会话ID
                            2, // 消息类型
                            msgFrom, // 消息来源ID
                            msgFromName, // 消息来源姓名
                             photoPath, // 消息内容(或URL)
                            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())), // 消息发送时间(yyyy-MM-dd
                            // HH:mm:ss)
                            15)); // 会话状态
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hides the soft keyboard and shows the emoji pager in place of the more grid. It restores the
     * text field if voice mode was on, and the face icon becomes a keyboard icon so the next tap
     * goes back.
     */
    private void showFaceViewPager() {
        hideInput();
        ivVoice.setImageResource(R.drawable.ic_chat_voice);
        edtInput.setVisibility(View.VISIBLE);
        btnVoice.setVisibility(View.GONE);
        ivface.setImageResource(R.drawable.ic_chat_keyboard);
        layoutFace.setVisibility(View.VISIBLE);
        layoutMore.setVisibility(View.GONE);
    }

    /**
     * Hides the keyboard and shows the album and camera grid, closing the emoji pager.
     */
    private void showMoreGrid() {
        hideInput();
        ivVoice.setImageResource(R.drawable.ic_chat_voice);
        edtInput.setVisibility(View.VISIBLE);
        ivface.setImageResource(R.drawable.ic_chat_face);
        layoutFace.setVisibility(View.GONE);
        layoutMore.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the recording overlay and drives press-and-hold recording from btnVoice touch events.
     */
    private void initRecordView() {
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        llayoutVoice = (LinearLayout) findViewById(R.id.llayout_voice);
        ivVoiceMic = (ImageView) findViewById(R.id.iv_voice_mic);
        tvVoiceNote = (TextView) findViewById(R.id.tv_voice_note);
        tvVoiceTime = (TextView) findViewById(R.id.tv_voice_time);

        mHandler = new Handler();

        btnVoice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float y = event.getRawY();

                // Pressing first stops any pending test recording, which goes through the same
                // MediaRecordUtil.getInstance(), and then starts the real recording.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    cancelRecordCheck();
                    beginRecord();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (isTalking) {
                        // The finger counts as in place while it is within the bottom quarter of
                        // the screen. With screenHeight 1920 the limit is 480: rawY 1600 gives 320
                        // and keeps recording, while rawY 1000 gives 920 and shows the cancel
                        // note.
                        if (screenHeight - y < screenHeight / 4) {
                            showNoteRecording();
                        } else {
                            showNoteRecordCancel();
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (isTalking) {
                        if (screenHeight - y < screenHeight / 4) {
                            // A clip is sent only if at least 1000 ms have passed and at least one
                            // timer tick was counted. Shorter clips show the too-short note and
                            // have their file deleted. Releasing outside the bottom quarter
                            // cancels the clip and deletes it.
                            if (System.currentTimeMillis() - timeRecordStart >= 1000
                                    && recordTime >= 1) {
                                endRecord();
                            } else {
                                endRecordWithError();
                                deleteRecordFile();
                            }
                        } else {
                            cancelRecord();
                            deleteRecordFile();
                        }
                    }
                }
                // Returning false leaves the button's own pressed-state handling running.
                return false;
            }
        });
    }

    /**
     * The first time voice mode opens, starts a test recording to test.amr. recordChecking tells
     * the next press to stop it.
     */
    private void checkRecord() {
        if (!recordChecked) {
            MediaRecordUtil.getInstance().start(FilePathUtils.getInstance(PicConsulChatActivity.this).getDefaultFilePath() + "/test.amr");
            recordChecking = true;
        }
    }

    /**
     * Stops the test recording and sets recordChecked only if test.amr can be opened afterwards.
     * If it cannot, the test runs again the next time voice mode opens.
     */
    private void cancelRecordCheck() {
        if (recordChecking) {
            MediaRecordUtil.getInstance().stop();
            recordChecking = false;
            recordChecked = true;
            try {
                FileInputStream fis = new FileInputStream(new File(FilePathUtils.getInstance(PicConsulChatActivity.this).getDefaultFilePath() + "/test.amr"));
            } catch (Exception e) {
                recordChecked = false;
            }
        }
    }

    /**
     * Shows the slide-up-to-cancel note and restarts the mic-level updates.
     */
    private void showNoteRecording() {
        tvVoiceNote.setText("手指上滑，取消发送");
        ivVoiceMic.setBackgroundResource(R.drawable.bg_con_talking);
        btnVoice.setText("松开  结束");
        updateMic();
    }

    /**
     * Hides the text field and both panels, shows the hold-to-talk button, and runs the record
     * check.
     */
    private void changeToVoice() {
        hideInput();
        ivVoice.setImageResource(R.drawable.ic_chat_keyboard);
        llayoutInput.setVisibility(View.GONE);
        btnVoice.setVisibility(View.VISIBLE);
        ivface.setImageResource(R.drawable.ic_chat_face);
        ivMore.setVisibility(View.VISIBLE);
        btnSend.setVisibility(View.GONE);
        layoutFace.setVisibility(View.GONE);
        layoutMore.setVisibility(View.GONE);
        checkRecord();
    }

    /**
     * Switches the overlay to the release-to-cancel look and stops the mic-level updates so the
     * delete icon stays in place.
     */
    private void showNoteRecordCancel() {
        tvVoiceNote.setText("手指松开，取消发送");
        ivVoiceMic.setBackgroundResource(R.drawable.bg_con_talking_delete);
        ivVoiceMic.setImageResource(R.drawable.ic_con_talking_delete01);
        btnVoice.setText("手指松开，取消发送");
        cancelUpdateMic();
    }

    /**
     * Marks the user as talking and shows the overlay at 00:00. It then starts MediaRecordUtil on
     * a new timestamped .amr path and resets recordTime before starting the counting timer.
     */
    private void beginRecord() {
        isTalking = true;
        timeRecordStart = System.currentTimeMillis();

        llayoutVoice.setVisibility(View.VISIBLE);
        ivVoiceMic.setImageResource(R.drawable.ic_con_talking01);
        tvVoiceTime.setText("00:00");
        showNoteRecording();

        recordPath = FilePathUtils.getInstance(PicConsulChatActivity.this).getDefaultFilePath() + "/" + DateUtil.curTime2Str() + ".amr";
        Log.d(TAG, "beginRecord: " + recordPath);
        MediaRecordUtil.getInstance().start(recordPath);
        recordTime = 0;

        // A timer left from an earlier clip is cancelled so two timers never count into recordTime
        // at the same time.
        if (timerRecord != null) {
            timerRecord.cancel();
        }
        // Runs for 59 000 ms with a tick every 1000 ms. Each tick adds one second, and when the
        // timer finishes the clip is ended and sent as if the button had been released.
        timerRecord = new CountDownTimer(60 * 1000 - 1 * 1000, 1 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                recordTime++;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Formats the seconds as mm:ss; 75 gives 01:15.
                        tvVoiceTime.setText(String.format("%02d:%02d", recordTime / 60, recordTime % 60));
                    }
                });

            }

            @Override
            public void onFinish() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        endRecord();
                    }
                });

            }
        };
        timerRecord.start();
    }

    /**
     * Samples the MediaRecordUtil amplitude every 300 ms after a 300 ms delay. The Timer's thread
     * posts to mHandler so the image changes on the main thread. The integer part of the amplitude
     * picks one of five icons: 0–1, 2–4, 5–7, 8–10, and anything else, negatives included, the
     * last one.
     */
    private void updateMic() {
        if (timerUpdateMic != null) {
            timerUpdateMic.cancel();
        }

        timerUpdateMic = new Timer();
        timerUpdateMic.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        double amp = MediaRecordUtil.getInstance().getAmplitude();
                        switch ((int) amp) {
                            case 0:
                            case 1:
                                ivVoiceMic.setImageResource(R.drawable.ic_con_talking01);
                                break;
                            case 2:
                            case 3:
                            case 4:
                                ivVoiceMic.setImageResource(R.drawable.ic_con_talking02);
                                break;
                            case 5:
                            case 6:
                            case 7:
                                ivVoiceMic.setImageResource(R.drawable.ic_con_talking03);
                                break;
                            case 8:
                            case 9:
                            case 10:
                                ivVoiceMic.setImageResource(R.drawable.ic_con_talking04);
                                break;
                            default:
                                ivVoiceMic.setImageResource(R.drawable.ic_con_talking05);
                                break;
                        }
                    }
                });
            }
        }, 300, 300);
    }

    private void cancelUpdateMic() {
        if (timerUpdateMic != null) {
            timerUpdateMic.cancel();
        }
    }

    /**
     * Closes both panels and the keyboard; used by the list's touch listeners.
     */
    private void hideAll() {
        layoutFace.setVisibility(View.GONE);
        layoutMore.setVisibility(View.GONE);
        hideInput();
    }

    /**
     * Stops the timers and the recorder, then builds a type 3 message from recordPath with the
     * counted seconds and uploads it. sendMultipartMsg replaces the local path with the uploaded
     * one before sending.
     */
    private void endRecord() {
        isTalking = false;
        btnVoice.setText("按住  说话");
        llayoutVoice.setVisibility(View.GONE);
        if (timerRecord != null) {
            timerRecord.cancel();
        }
        cancelUpdateMic();
        MediaRecordUtil.getInstance().stop();
        MessageList.Message message = new MessageList.Message(msgFrom, msgFromName,
                new Date().getTime(), 3, recordPath);
        message.recordTime = recordTime;
        System.out.println("message.recordTime ======== " + message.recordTime);
        sendMultipartMsg(
                message);
    }

    /**
     * Ends the recording without sending anything; the caller deletes the file.
     */
    private void cancelRecord() {
        isTalking = false;
        btnVoice.setText("按住  说话");
        llayoutVoice.setVisibility(View.GONE);
        if (timerRecord != null) {
            timerRecord.cancel();
        }
        if (timerUpdateMic != null) {
            timerUpdateMic.cancel();
        }
        MediaRecordUtil.getInstance().stop();
    }

    /**
     * Shows the too-short state for 500 ms before hiding the overlay; the caller deletes the file.
     */
    private void endRecordWithError() {
        isTalking = false;
        btnVoice.setText("按住  说话");
        if (timerRecord != null) {
            timerRecord.cancel();
        }
        if (timerUpdateMic != null) {
            timerUpdateMic.cancel();
        }
        MediaRecordUtil.getInstance().stop();

        ivVoiceMic.setBackgroundResource(R.drawable.bg_con_talking_delete);
        ivVoiceMic.setImageResource(R.drawable.voice_to_short);
        tvVoiceTime.setText("00:00");
        tvVoiceNote.setText("说话时间太短");
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                llayoutVoice.setVisibility(View.GONE);
            }
        }, 500);
    }

    /**
     * Removes the current clip if it exists. Any error is ignored.
     */
    private void deleteRecordFile() {
        try {
            File file = new File(recordPath);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Uploads the file named by item.msg to URL_UPLOAD with folder advice and the appId header,
     * then sends the message with the server's paths. Only non-text types take this path.
     */
    private void sendMultipartMsg(final MessageList.Message item) {
        System.out.println(item.toString());
        if (item.msgType != 1) { //如果为文本 则不需要上传
            File file = new File(item.msg);

            String fileName = file.getName();
            System.out.println(file.toString());
            Map<String, String> params = new HashMap<>();
            params.put("forder", "advice");
            OkHttpUtils.post().addHeader("appId", appid)
                    .url(Constant.Server.URL_UPLOAD)
                    .addFile("file", fileName, file)
                    .params(params)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Log.d(TAG, "上传" + e.toString());
                            System.out.println("e ============ " + e);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            System.out.println("response上报结果" + response);
                            Gson gson = new Gson();
                            UpLoaded load = gson.fromJson(response, UpLoaded.class);

                            // When the reply carries no data, nothing is sent or shown.
                            UpLoaded.DataBean datas = load.data;
                            if (datas != null) {
                                // The server is sent relative paths: an image as
                                // filePath;fileSmallPath and a voice clip as filePath. sendMsg
                                // copies them into its JSON straight away, so rewriting item.msg
                                // to the full paths afterwards changes only the copy shown in the
                                // list.
                                if (item.msgType == 2) {
                                    item.msg = datas.filePath + ";" + datas.fileSmallPath;
                                } else if (item.msgType == 3) {
                                    item.msg = datas.filePath;
                                }
                                sendMsg(item);
                                item.msgFromType = 2;
                                if (item.msgType == 2) {
                                    item.msg = datas.fullFilePath + ";" + datas.fullFileSmallPath;
                                } else if (item.msgType == 3) {
                                    item.msg = datas.fullFilePath;
                                    // The voice length shown comes from the recordTime field,
                                    // which holds the count of the clip recorded last.
                                    item.msgLength = recordTime;
                                }
                                item.msgFromHeaderSmall = headImg;
                                item.msgFromName = name;
                                // The item appears in the list only after a successful upload; a
                                // failed upload is only logged.
                                mData.add(item);
                                if (sessionId != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });

        }
    }

    /**
     * Posts one message to /advice/msg/send and, on the first reply, may adopt a new session.
     */
    private void sendMsg(final MessageList.Message item) {
        item.msgFromType = 2;
        // Without a session there may be no adapter yet, or one over an older list, so a new
        // adapter is built over mData before scrolling.
        if (sessionId == null) {
            adapter = new ChatAdapter(context, mData);
            lvMsg.setAdapter(adapter);
            lvMsg.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideAll();
                    return false;
                }
            });
        }
        toBottom();
        JSONObject json = new JSONObject();
        try {
            if (sessionId != null) {
                json.put("sessionId", sessionId);
            }

            // Voice messages also carry their length in seconds.
            if (item.msgType == 3) {
                json.put("length", item.recordTime);
            }
            json.put("type", item.msgType);
            // 病人 id
            if (cusId != null) {
                json.put("cusId", cusId);

            } else {
                json.put("cusId", item.msgFrom);

            }
            json.put("cusName", item.msgFromName);
            json.put("msg", item.msg);

        } catch (Exception e) {
            e.printStackTrace();
        }

        new RequestTask(context, "/advice/msg/send", json, new RequestTask.RequestListener() {
            @Override
            public void responseResult(JSONObject jsonObject) {
                // Only the first successful send adopts a new session, and only when no existing
                // session was accepted (tag is not 2) and a patient id exists. It reads the id
                // from data, locks it, stores it in xuetang_sessionid and starts polling. isFirst
                // stops this from happening again.
                if (isFirst && tag != 2 && cusId != null) {
                    sessionId = jsonObject.optString("data");
                    CommonUtil.lockSessionId(context, sessionId);
                    saveSessionId(sessionId);
                    isFirst = false;
                    newMessagePoller = new NewMessagePoller();
                    mHandler.postDelayed(newMessagePoller, pollDelay);   // 定时拉取新消息
                }

            }

            @Override
            public void responseException(String errorMessage) {

                ToastUtil.showMessage(context, errorMessage);

            }
        }, false, null).execute();

    }

    /**
     * Keeps one row per patient in xuetang_sessionid by deleting the old row before inserting the
     * new id, inside one transaction.
     */
    private void saveSessionId(String sessionId) {
        SQLiteDatabase db = WYDbHelper.getInstance(context).getReadableDatabase();
        if (db.isOpen()) {
            db.beginTransaction();

            db.execSQL("delete from xuetang_sessionid where user = ?", new String[]{cusId});

            ContentValues values = new ContentValues();
            values.put("user", cusId);
            values.put("sessionId", sessionId);
            db.insert("xuetang_sessionid", null, values);
        }
        db.setTransactionSuccessful();
        db.endTransaction();

        db.close();
    }

    /**
     * Scrolls the list after 200 ms, giving the adapter change time to reach the ListView first.
     */
    private void toBottom() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                lvMsg.setSelection(lvMsg.getBottom());
            }
        }, 200);
    }

    private void saveData(ChatAdapter.ChatItem item) {
        SQLiteDatabase db = WYDbHelper.getInstance(context).getWritableDatabase();

        db.execSQL("delete from consultation where user = ? and id = ?", new String[]{
                WYCache.getInstance().cusId,
                item.id
        });

        ContentValues values = new ContentValues();
        values.put("id", sessionId);
        values.put("user", WYCache.getInstance().cusId);
        values.put("sender", item.sender);
        values.put("sender_img", item.head);
        values.put("type", item.type);
        values.put("time", item.time);
        values.put("content", item.content);
        db.insert("consultation", null, values);
    }

    /**
     * Builds emoji pages for faces 0 to 104, with 23 faces per page plus a delete key. That makes
     * five pages, and the last holds 13 faces: 23 × 4 = 92 and 105 − 92 = 13.
     */
    private void initFaceView() {
        layoutFace = findViewById(R.id.llayout_face);
        vpFace = (ViewPager) findViewById(R.id.vp_face);
        tvFacePageIndex = (TextView) findViewById(R.id.tv_face_page_index);
        LayoutInflater inflater = LayoutInflater.from(this);
        final List<GridView> listFaceGridView = new ArrayList<GridView>();
        int i = 0;
        while (i < 105) {
            GridView gridView = (GridView) inflater.inflate(
                    R.layout.item_view_pager_face, null);
            // Each page's listener gets the index of its first face. On the second page, which
            // starts at 23, grid position 5 becomes [em_28].
            gridView.setOnItemClickListener(new FaceClickListener(i));
            List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
            for (int j = 0; (j < 23) && (i < 105); j++, i++) {
                Map<String, Object> listItem = new HashMap<String, Object>();
                int resId = R.drawable.face_0;
                try {
                    // Looks up R.drawable.face_<i> by reflection. A missing field leaves the
                    // face_0 image in place and prints the error.
                    resId = Integer.parseInt(R.drawable.class
                            .getDeclaredField("face_" + i).get(null).toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listItem.put("image", resId);
                listItems.add(listItem);
            }
            // 添加删除键
            Map<String, Object> listItem = new HashMap<String, Object>();
            listItem.put("image", R.drawable.face_del);
            listItems.add(listItem);

            SimpleAdapter simpleAdapter = new SimpleAdapter(context,
                    listItems, R.layout.item_grid_face,
                    new String[]{"image"}, new int[]{R.id.image});

            gridView.setAdapter(simpleAdapter);
            listFaceGridView.add(gridView);
        }
        vpFace.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return listFaceGridView.size();
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(listFaceGridView.get(position));
            }

            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(listFaceGridView.get(position));
                return listFaceGridView.get(position);
            }
        });
        // Page dots: at start the first dot is dark and the rest light. onPageSelected rebuilds
        // the string with the dark dot at the selected page.
        StringBuffer buf = new StringBuffer();
        buf.append("<font color=\"#4c4c4c\">•</font>");
        for (int j = 1; j < listFaceGridView.size(); j++) {
            buf.append("<font color=\"#bbbbbb\">•</font>");
        }
        Spanned sp = Html.fromHtml(buf.toString());
        tvFacePageIndex.setText(sp);

        vpFace.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                StringBuffer buf = new StringBuffer();
                for (int i = 0; i < listFaceGridView.size(); i++) {
                    if (i == position) {
                        buf.append("<font color=\"#4c4c4c\">•</font>");
                    } else {
                        buf.append("<font color=\"#bbbbbb\">•</font>");
                    }
                }
                Spanned sp = Html.fromHtml(buf.toString());
                tvFacePageIndex.setText(sp);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * Restores text mode. It shows the input and hides both panels, chooses the send button or the
     * more icon by whether text exists, opens the keyboard and scrolls down.
     */
    private void changeToKeyboard() {
        ivVoice.setImageResource(R.drawable.ic_chat_voice);
        llayoutInput.setVisibility(View.VISIBLE);
        btnVoice.setVisibility(View.GONE);
        ivface.setImageResource(R.drawable.ic_chat_face);
        if (edtInput.getText().length() > 0) {
            ivMore.setVisibility(View.GONE);
            btnSend.setVisibility(View.VISIBLE);
        } else {
            ivMore.setVisibility(View.VISIBLE);
            btnSend.setVisibility(View.GONE);
        }
        layoutFace.setVisibility(View.GONE);
        layoutMore.setVisibility(View.GONE);
        showInput(edtInput);
        toBottom();
    }

    private void initFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("solrelin.new.msg");
        registerReceiver(receiver, filter);
    }

    /**
     * Turns a pushed JSON object into a ChatItem, defaulting type to 0, time to now and the id to
     * an empty string. An empty from field means the current user, so the cached cusId and cusZp
     * fill in the sender and avatar.
     */
    private ChatAdapter.ChatItem parse(JSONObject json) {
        if (json == null)
            return null;
        String from = TextUtil.nullToEmpty(json.optString("from", ""));
        String img = TextUtil.nullToEmpty(json.optString("fromHeader", ""));
        int type = json.optInt("type", 0);
        long time = json.optLong("time", new Date().getTime());
        String msg = TextUtil.nullToEmpty(json.optString("msg", ""));
        if ("".equals(from)) {
            from = WYCache.getInstance().cusId;
            img = WYCache.getInstance().cusZp;
        }
        ChatAdapter.ChatItem item = new ChatAdapter.ChatItem(from, img, time, type, msg);
        item.id = TextUtil.nullToEmpty(json.optString("id", ""));
        return item;
    }

    /**
     * Handles taps inside one emoji page; index is the face number of the page's first cell.
     */
    class FaceClickListener implements AdapterView.OnItemClickListener {

        private int index;

        public FaceClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                long arg3) {
            int start = edtInput.getSelectionStart();
            Editable editable = edtInput.getText();
            // For the last cell: if FaceUtil.findFace returns a token ending at the cursor, that
            // many characters are removed. Otherwise one character before the cursor is removed,
            // and nothing happens at position 0.
            if (position == arg0.getCount() - 1) { // 删除键被按下
                String str = FaceUtil.findFace(editable.toString(), start);
                if (str.length() > 0) {
                    editable.delete(start - str.length(), start);
                } else if (start > 0) {
                    editable.delete(start - 1, start);
                }
            } else { // 非删除键，显示表情
                // The face tag is inserted at the cursor as the span FaceUtil.replace returns. A
                // cursor at the end of the text, or -1, appends instead.
                String str = "[em_" + (index + position) + "]";
                SpannableString sequence = FaceUtil.replace(context, str);
                if (start >= 0 && start < editable.length()) {
                    editable.insert(start, sequence);
                } else {
                    editable.append(sequence);
                }
            }
        }
    }

    /**
     * True until the first send adopts a session id from the server.
     */
    private boolean isFirst = true;
    /**
     * Set to 2 once getSessionStatus accepts an existing session, which stops sendMsg from
     * replacing it.
     */
    private int tag = 0;

    @Override
    public void onBackPressed() {
        if (sessionId != null) {
            CommonUtil.adviceUnLock(context, sessionId);

        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate and removes the pending poll callback of
        // the latest poller.
        super.onDestroy();
        unregisterReceiver(receiver);
        if (null != newMessagePoller) {
            mHandler.removeCallbacks(newMessagePoller);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    void cameraNeed() {
        toCamera();
    }

    @OnShowRationale(Manifest.permission.CAMERA)
    void cameraShow(final PermissionRequest request) {
        new AlertDialog.Builder(this).setMessage("正常使用此功能需要获取相机权限，下一步将继续请求权限")
                .setPositiveButton("下一步", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.cancel();
                    }
                })
                .show();
    }

    @OnPermissionDenied(Manifest.permission.CAMERA)
    void cameraDenied() {
        Toast.makeText(this, "已拒绝相机权限请求,此功能无法使用", Toast.LENGTH_SHORT).show();
    }

    @OnNeverAskAgain(Manifest.permission.CAMERA)
    void cameraNever() {
        Toast.makeText(this, "已拒绝相机权限申请并不再询问,使用此功能请前往手机权限管理中心开启权限.", Toast.LENGTH_SHORT).show();
    }

    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void needsPmn() {
    }

    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showPmn(final PermissionRequest request) {
        new AlertDialog.Builder(this).setMessage("正常使用此软件功能需要获取部分权限，下一步将继续请求权限")
                .setPositiveButton("下一步", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.cancel();
                    }
                })
                .show();
    }

    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void deniedPmn() {
        Toast.makeText(this, "已拒绝一个或以上权限,部分功能将无法正常使用.", Toast.LENGTH_SHORT).show();
    }

    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void neverPmn() {
        Toast.makeText(this, "已拒绝一个或以上权限,并不再询问,部分功能将无法正常使用.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Each run posts one poll for the current session, then re-schedules itself on mHandler after
     * pollDelay without waiting for the reply. Polls therefore keep going every 7 seconds until
     * onDestroy removes the callback.
     */
    class NewMessagePoller implements Runnable {

        @Override
        public void run() {

            OkHttpUtils.postString()
                    .url(Constant.Server.URL_ADViCENEWMES).content("{\"id\":\"" + sessionId + "\"}")
                    .addHeader("appId", appid)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Gson gson = new Gson();
                            MessageList polled = gson.fromJson(response, MessageList.class);
                            // Only a reply whose code equals the literal "000000" is merged; any
                            // other reply is ignored.
                            if (polled.code.equals("000000")) {
                                List<MessageList.Message> newData = polled.data;
                                if (newData.size() == 0) {
                                }else {
                                    List<MessageList.Message> tempList = new ArrayList<>();

                                    // 只追加本地列表中还没有的消息
                                    for (MessageList.Message messageNew : newData) {
                                        boolean contains = false;
                                        // Linear search for each new message: it is dropped if any
                                        // message in mData has the same non-null msgId. With mData
                                        // ids a and b and polled ids b and c, only c is appended.
                                        for (MessageList.Message messageIn : mData) {
                                            if (null!=messageIn.msgId && messageIn.msgId.equals(messageNew.msgId)) {
                                                contains = true;
                                                break;
                                            }
                                        }
                                        if (!contains) {
                                            tempList.add(messageNew);
                                        }
                                    }
                                    mData.addAll(tempList);
                                    adapter.notifyDataSetChanged();
                                }

                            }
                        }


                    });

            // Scheduled again right away, whether the request later succeeds or fails.
            mHandler.postDelayed(this, pollDelay);
        }
    }
}
