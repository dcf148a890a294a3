/*
 * Small helpers: a centred toast, a phone-number check, JSON parsing, and two POSTs that lock or
 * unlock a consultation session by its id.
 */
package com.solrelin.jl.wydoctor.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.solrelin.jl.wydoctor.common.Constant;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.MediaType;

public class CommonUtil {

    /**
     * A toast in the middle of the screen.
     */
    public static void makeCustomerToast(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * A mainland mobile number: 11 digits starting with 13 to 19.
     */
    public static boolean isMobileNO(String mobiles) {
        // matches needs the whole string to fit, so "13000000000" passes, while a leading +86,
        // spaces or a 12th digit fail. A null argument throws.
        return mobiles.matches("1[3-9]\\d{9}");
    }

    public static JSONObject parseJsonString(String str) throws JSONException {
        // Throws JSONException when str is not the text of a JSON object, for example when it is
        // an array or plain text.
        return new JSONObject(str);
    }

    /**
     * Locks the consultation session so no other doctor answers it; the reply is not used.
     */
    public static void lockSessionId(Context context, String sessionId) {
        postSession(context, Constant.Server.URL_ADViCELock, sessionId);
    }

    public static void adviceUnLock(Context context, String sessionId) {
        postSession(context, Constant.Server.URL_ADViCEUnLock, sessionId);
    }

    private static void postSession(Context context, String url, String sessionId) {
        // The body is {"id": sessionId}. With org.json, a null sessionId leaves the object empty,
        // and {} is sent.
        JSONObject json = new JSONObject();
        try {
            json.put("id", sessionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils.postString()
                .url(url)
                .content(json.toString())
                .addHeader("appId", PreferencesUtil.getString(context, Constant.AppID))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                    }
                });
    }
}
