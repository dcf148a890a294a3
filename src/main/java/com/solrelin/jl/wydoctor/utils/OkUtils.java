/*
 * Collects string key/value pairs into one static map through chained add calls. postString then
 * turns them into a JSON object body for an OkHttpUtils POST. Building the body clears the map, so
 * each request needs its own add calls first.
 */
package com.solrelin.jl.wydoctor.utils;

import android.text.TextUtils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.MediaType;

public final class OkUtils{

    private static OkUtils ok ;

    /**
     * Shared by every caller of the single instance; null until the first add, and null again
     * after each mapToJson.
     */
    private static Map<String,String> mMap;

    private OkUtils() {
    }

    public static OkUtils build(){
        if (ok == null)
            ok = new OkUtils();
        return ok;
    }

    public OkUtils add(String key, String value){
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value))
            throw new RuntimeException("请求参数不能为空");

        if (mMap == null)
            mMap = new HashMap<>();

        // A repeated key overwrites its earlier value.
        mMap.put(key,value);

        return OkUtils.build();
    }

    public RequestCall postString(String url){
        if (mMap == null)
            throw new RuntimeException("请调用add(key,value)添加请求参数");

      return  OkHttpUtils.postString()
                .url(url)
                .content(mapToJson())
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build();

    }

    //map to json
    public  String mapToJson() {
        // The capacity is only a size estimate. Pairs come out in HashMap order, and every value
        // is written as a JSON string.
        StringBuilder buffer = new StringBuilder (mMap.size() * 28);
        buffer.append('{');
        for ( Iterator <Map.Entry<String, String>> it = mMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> entry = it.next();
            Object key = escape(entry.getKey());
            Object value = escape(entry.getValue());
            buffer.append("\"" + key + "\":\"" + value +"\"");

            if (it.hasNext()) {
                buffer.append(",");
            }
        }

        buffer.append('}');
        // Reset so the next request starts empty; a later postString with no add in between
        // throws.
        mMap = null;
        return buffer.toString();
    }

    // 转义JSON字符串中的特殊字符
    private static String escape(String s) {
        if (s == null)
            return null;
        // Backslashes are doubled first, because doing it after the quote step would double the
        // backslashes just added. For a"b the output is a\"b.
        return s.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
    }





}
