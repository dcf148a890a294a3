/*
 * Posts requests through OkHttpUtils, tagging each with the caller's Context and sending the
 * stored app id as the "appId" header; the given XyCallback receives the result. The map variants
 * serialize with Gson and may AES-encrypt the JSON before posting it as the body.
 */
package com.solrelin.jl.wydoctor.net;

import android.content.Context;

import com.bridarix.net.AESOperator;
import com.solrelin.jl.wydoctor.utils.GsonUtil;
import com.solrelin.jl.wydoctor.utils.PreferencesUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.solrelin.jl.wydoctor.common.Constant;

import java.util.Map;

import okhttp3.MediaType;

public class XyNetUtils {
    /**
     * Sends a POST that carries only the header and no body.
     */
    public static <T> void  postString(Context ct,String url, final XyCallback<T> callback){
        String appId = PreferencesUtil.getString(ct, Constant.AppID);
        OkHttpUtils
                .post()
                .tag(ct)
                .url(url)
                .addHeader("appId", appId)
                .build()
                .execute(callback);
    }

    public static <T> void  postMap(Context ct,String url, Map<String,Object> map, final XyCallback<T> callback){
        postMap(ct, url, map, null, callback);
    }

    public static <T> void  postMap(Context ct,String url, Map<String,Object> map, String encodeKey, final XyCallback<T> callback){
        String json = GsonUtil.GsonString(map);
        // Encryption is skipped when the key is null or empty; otherwise the encrypted text is
        // still sent with the JSON media type.
        if(encodeKey != null && !"".equals(encodeKey)){
            json = AESOperator.encrypt(json,encodeKey);
        }
        postString(ct, url, json, callback);
    }

    public static <T> void  postString(Context ct,String url, String jsonString, final XyCallback<T> callback){
        String appId = PreferencesUtil.getString(ct, Constant.AppID);
        OkHttpUtils
                .postString()
                .tag(ct)
                .url(url)
                .content(jsonString)
                .addHeader("appId", appId)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(callback);
    }


}
