/*
 * Runs one HTTP call to the server off the calling thread and hands the outcome to a
 * RequestListener. Construction refreshes the shared APPID from preferences, and onPreExecute may
 * show a progress dialog. doInBackground picks POST, GET or upload from the param object's type,
 * optionally AES-encrypting the body and decrypting the reply's "data" field. onPostExecute
 * dismisses the dialog and maps the outcome to responseResult, responseException or a re-login
 * prompt. The background step returns either an Http.Result or an Exception, and the result
 * handler tells them apart by type.
 */
package com.solrelin.jl.wydoctor.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.bridarix.net.AESOperator;
import com.bridarix.net.Http;
import com.bridarix.utils.AsyncTask;
import com.bridarix.utils.Base64Util;
import com.bridarix.utils.LogUtil;
import com.bridarix.utils.TextUtil;
import com.bridarix.utils.ToastUtil;
import com.bridarix.view.widget.ProgressDialog;
import com.solrelin.jl.wydoctor.activity.LoginActivity;
import com.solrelin.jl.wydoctor.api.WYApp;
import com.solrelin.jl.wydoctor.cache.WYCache;
import com.solrelin.jl.wydoctor.cache.WYSp;
import com.solrelin.jl.wydoctor.common.Constant;
import com.solrelin.jl.wydoctor.utils.PreferencesUtil;
import com.solrelin.jl.wydoctor.utils.PubConstant;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestTask extends AsyncTask<String, Void, Object> {

    /**
     * Static and shared by all tasks; every constructor call overwrites it with the app id stored
     * in preferences, and it is sent as the "appid" header.
     */
    public static String APPID;
    /**
     * Prefix joined to each task's relative url, so "/api/msg/text/msg/load" is requested as HOST
     * followed by that path.
     */
    public static String HOST = Constant.Server.ROOT_URL;
    private Context ct;
    private String url;
    /**
     * Its runtime type selects the request: a JSONObject or JSONArray posts its text, a Map is
     * sent as GET parameters, and a File is uploaded; null is replaced by an empty JSONObject, so
     * it posts "{}".
     */
    private Object param;
    private RequestListener listener;

    private ProgressDialog progressDialog;

    private boolean showProgressDialog = true;
    private String dlgNote;

    public RequestTask(Context ct, String url, Object param, RequestListener listener, boolean showProgressDialog, String dlgNote) {
        this.ct = ct;
        this.url = url;
        this.param = param;
        this.listener = listener;
        this.showProgressDialog = showProgressDialog;
        this.dlgNote = dlgNote;
        APPID = PreferencesUtil.getString(ct, Constant.AppID);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showProgressDialog) {
            // Created only when showProgressDialog is true; otherwise the field stays null, and
            // the try block in onPostExecute absorbs that.
            progressDialog = ProgressDialog.createDialog(ct, this, false);
            if (TextUtils.isEmpty(dlgNote)) {
                progressDialog.setMessage("请稍候...");
            } else {
                progressDialog.setMessage(dlgNote);
            }
            progressDialog.show();
        }
    }

    @Override
    protected Object doInBackground(String... params) {

        // Keys come from execute's arguments: the first encrypts the outgoing JSON body and the
        // second decrypts the reply's "data" field; either may be absent or empty to skip that
        // step.
        String encryptKey = null;
        String decryptKey = null;
        if (params.length > 0) {
            encryptKey = params[0];
        }
        if (params.length > 1) {
            decryptKey = params[1];
        }
        Http.Result result = null;
        Object o;
        try {
            Map<String, String> header = new Hashtable<>();
            header.put("appid", APPID);
            header.put("tx_name", Base64Util.encode(WYCache.getInstance().testName));
            header.put("tx_phone", WYCache.getInstance().testPhone);
            header.put("tx_yunzhou", WYCache.getInstance().testYunzhou);
            header.put("Content-Type", "application/json;charset:utf-8");
            if (param == null) {
                param = new JSONObject();
            }
            if (param instanceof JSONObject || param instanceof JSONArray) {
                String body = param.toString();
                LogUtil.y(">>>url:" + url + ",body:" + body);
                if (!TextUtil.isEmpty(encryptKey)) {
                    // Encryption applies only to the JSON POST path; GET maps and file uploads are
                    // sent unencrypted.
                    body = AESOperator.encrypt(body, encryptKey);
                }
                result = Http.request(HOST + url, Http.HTTP_TYPE.post, header, body, null, null);
            } else if (param instanceof Map) {
                HashMap<String, String> map = (HashMap<String, String>) param;
                result = Http.request(HOST + url, Http.HTTP_TYPE.get, header, null, null, map);
            } else if (param instanceof File) {
                File file = (File) param;
                LogUtil.y(">>>url:" + url + ",file:" + file.getAbsolutePath());
                result = Http.uploadFile(HOST + url, file, header, null);
            }
            // Replies other than 200 are passed on unchanged for onPostExecute to report.
            if (200 == result.code) {
                JSONObject json = new JSONObject(result.msg);
                if (!TextUtil.isEmpty(decryptKey)) {
                    String data = json.optString("data", "");
                    // An empty or missing "data" is left as it is; otherwise the decrypted text is
                    // stored back under "data" as a string value.
                    if (!"".equals(data)) {
                        data = AESOperator.decrypt(data, decryptKey);
                        if (data == null) {
                            // Returned rather than thrown, so it skips the catch; onPostExecute
                            // routes every RuntimeException result to showAlert instead of
                            // responseException.
                            return new RuntimeException("解码出错");
                        } else {
                            json.put("data", data);
                        }
                    }
                }
                result.msg = json.toString();
            }
            LogUtil.y("<<<url:" + url + ',' + result.toString());
            o = result;
        } catch (Exception e) {
            // The exception itself becomes the result; a caught RuntimeException subclass likewise
            // ends in showAlert.
            o = e;
            e.printStackTrace();
        }
        return o;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);

        try {
            // When no dialog was created, progressDialog is null; the exception from this call is
            // swallowed so the response is still delivered.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }

        if (result == null) {
            listener.responseException("请求网络异常");
        } else if (result instanceof RuntimeException) {
            showAlert();
        } else if (result instanceof Exception) {
            listener.responseException(((Exception) result).getMessage());
        } else {
            Http.Result httpResult = (Http.Result) result;
            if (httpResult.code == 200) {
                JSONObject data = new JSONObject();
                try {
                    // If the body is not valid JSON, data stays empty, its code reads as "", and
                    // the listener gets responseException("失败").
                    data = new JSONObject(httpResult.msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Only code "000000" counts as success, and "SYS_000106" triggers the re-login
                // prompt; any other code passes the server's "message" on.
                if ("000000".equals(data.optString("code", ""))) {
                    listener.responseResult(data);
                    cancel(true);
                } else if ("SYS_000106".equals(data.optString("code", ""))) {
                    showAlert();
                } else {
                    listener.responseException(data.optString("message", "失败"));
                }
            } else if (-1 == httpResult.code) {
                listener.responseException("网络异常");
            } else {
                // 网络异常
                listener.responseException(httpResult.toString());
            }
        }
    }

    /**
     * Acts only for an Activity context, so tasks started from a Service show nothing. It stops
     * the chat service's polling before the prompt; tapping the prompt clears the saved password,
     * opens LoginActivity and calls exitApp(false).
     */
    private void showAlert() {
        if (ct instanceof Activity) {
            if (WYCache.getInstance().chatService != null) {
                WYCache.getInstance().chatService.stop();
            }
            ToastUtil.showMessage(ct, "您的登录已失效，请重新登录", new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    WYSp.putString(PubConstant.SP_PWD, null);
                    Intent it = new Intent(ct, LoginActivity.class);
                    ct.startActivity(it);
                    WYApp.getInstance().exitApp(false);
                }
            });
        }
    }

    /**
     * Both callbacks are called from onPostExecute; each handled result leads to one of them or to
     * the re-login prompt.
     */
    public interface RequestListener {
        void responseResult(JSONObject jsonObject);

        void responseException(String error);
    }
}
