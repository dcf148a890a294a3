/*
 * Runs the polling loop inside a bound Service: a client binds, reaches the instance through
 * ChatBinder and calls start, while stop or onDestroy ends the loop. Each pass fires a RequestTask
 * to load messages, and its callback broadcasts every message object and then posts the collected
 * ids to a second endpoint. The only state shared across threads is the loop's stop flag, and
 * start retires any earlier loop by setting that flag first.
 */
package com.solrelin.jl.wydoctor.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.bridarix.utils.TextUtil;
import com.solrelin.jl.wydoctor.net.RequestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Polls for text messages every 30 s on its own thread. Each message goes out as a "solrelin.new.msg"
 * broadcast, and the received ids are acknowledged.
 */
public class ChatService extends Service {
    public ChatBinder mBinder = new ChatBinder();
    private GetMsgRunnable getMsgRunnable;
    private Context ct;

    public ChatService() {
        super();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        // Kept as the RequestTask context; since it is not an Activity, a session-expired reply
        // makes RequestTask.showAlert do nothing here.
        ct = this;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
    }

    public class ChatBinder extends Binder {
        public ChatService getService() {
            return ChatService.this;
        }

    }

    class GetMsgRunnable implements Runnable {
        /**
         * Volatile so that a write from stop on another thread is seen by the polling thread at
         * its next check.
         */
        private volatile boolean stop = false;

        @Override
        public void run() {
            while (true) {
                // Checked only between passes, so after stop the thread finishes its current sleep
                // of up to 30 s and exits without another request; an interrupt is logged and the
                // loop goes on.
                if (stop) {
                    break;
                }
                getMsg();
                try {
                    Thread.sleep(30000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    public void start() {
        // Flags any running loop first so that only the new one keeps polling; the old thread
        // exits after its sleep.
        stop();
        getMsgRunnable = new GetMsgRunnable();
        new Thread(getMsgRunnable).start();
    }

    public void stop() {
        if (getMsgRunnable != null) {
            getMsgRunnable.stop = true;
        }
    }

    private void getMsg() {
        JSONObject json = new JSONObject();
        // Called with no execute arguments, so the body is not encrypted and the reply is not
        // decrypted; no dialog is shown and errors are ignored.
        new RequestTask(ct, "/api/msg/text/msg/load", json, new RequestTask.RequestListener() {

            @Override
            public void responseResult(JSONObject jsonObject) {
                JSONArray data = null;
                try {
                    data = jsonObject.optJSONArray("data");
                } catch (Exception e) {

                }
                String ids = "";
                if (data != null) {
                    // Walks the array from last to first, so broadcasts and ids come out in
                    // reverse order: ids 7 then 9 in the array give "9,7," with a trailing comma.
                    for (int i = data.length() - 1; i >= 0; i--) {
                        System.out.println("data = " + data);
                        JSONObject json = data.optJSONObject(i);
                        if (json != null) {
                            // An entry without an id adds just ",", which still counts toward the
                            // acknowledgement.
                            String id = TextUtil.nullToEmpty(json.optString("id", ""));
                            ids += id + ",";

                            System.out.println("json.toString() = " + json.toString());
                            Intent it = new Intent("solrelin.new.msg");
                            // Restricts the broadcast to receivers in this app's package.
                            it.setPackage(ct.getPackageName());
                            it.putExtra("message", json.toString());
                            ct.sendBroadcast(it);
                        }
                    }
                }
                // Acknowledges only when at least one object entry was seen.
                if (ids.length() > 0) {
                    report(ids);
                }

            }

            @Override
            public void responseException(String error) {

            }

        }, false, null).execute();
    }

    private void report(String ids) {
        JSONObject json = new JSONObject();
        try {
            // The ids go out as one comma-separated string, and the reply to the acknowledgement
            // is ignored either way.
            json.put("ids", ids);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        new RequestTask(ct, "/api/msg/text/msg/loaded", json, new RequestTask.RequestListener() {

            @Override
            public void responseResult(JSONObject jsonObject) {

            }

            @Override
            public void responseException(String error) {

            }

        }, false, null).execute();
    }

}
