/*
 * Handles push broadcasts from JPush. When a notification is opened, the receiver reports the open
 * to JPushEngine. It then reads the JSON in the push's extra field and opens
 * ReportInterpretationActivity if that JSON's "key" is "doctor_report_warning". Other actions are
 * ignored.
 */
package com.solrelin.jl.wydoctor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solrelin.jl.wydoctor.activity.ReportInterpretationActivity;
import com.solrelin.jl.wydoctor.api.engine.JPushEngine;
import com.solrelin.jl.wydoctor.utils.CommonUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (null == bundle) {
            return;
        }

        JPushEngine pe = JPushEngine.getInstance();

        bundle.getString("cn.jpush.android.EXTRA");
        if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            // The id is reported as its decimal text; a missing id reads as 0.
            int notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
            pe.reportNotificationOpened(context, notificationId + "");

            processUserClickMessage(context, bundle);
        }
    }

    private void processUserClickMessage(Context context, Bundle bundle) {
        HashMap<String, String> extra = getExtra(bundle);
        HashMap<String, String> pushData = getKeyValue(extra);
        // A push without a "key" entry, or with a blank one, opens nothing.
        if (pushData.containsKey("key")) {
            if (!pushData.get("key").trim().equals("")) {
                if (pushData.get("key").equals("doctor_report_warning")) {//类型
                    Intent intent = new Intent(context, ReportInterpretationActivity.class);
                    // Needed because the receiver's context is not an Activity, so the started
                    // activity must go into a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } else {
                return;
            }
        } else {
            return;
        }

    }

    /**
     * Turns every value into text with String.valueOf, so a null extra becomes "null".
     */
    private static HashMap<String, String> getExtra(Bundle bundle) {
        HashMap<String, String> extras = new HashMap<String, String>();

        for (String key : bundle.keySet()) {
            extras.put(key, String.valueOf(bundle.get(key)));
        }

        return extras;
    }

    /**
     * Flattens only the top-level fields of the JSON stored under the JPush extra key; nested
     * objects or arrays become their JSON text. Missing or blank input gives an empty map, and any
     * exception while parsing is logged, with whatever was collected returned.
     */
    private static HashMap<String, String> getKeyValue(HashMap<String, String> extra) {
        HashMap<String, String> values = new HashMap<String, String>();

        if ((extra == null) || !extra.containsKey("cn.jpush.android.EXTRA")) {
            return values;
        }

        String jsonStr = extra.get("cn.jpush.android.EXTRA");

        if ((jsonStr == null) || (jsonStr.trim().equals(""))) {
            return values;
        }

        try {
            JSONObject jsb = CommonUtil.parseJsonString(jsonStr);
            Iterator<String> it = jsb.keys();
            while (it.hasNext()) {
                String key = it.next();
                String value = jsb.optString(key);
                values.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return values;
    }
}
