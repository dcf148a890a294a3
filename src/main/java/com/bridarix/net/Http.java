/*
 * Sends HTTP requests through one shared, pooled Apache HttpClient and reports each outcome as a
 * Result of status code and message. getHttpClient builds that client on first use. request and
 * uploadFile pass it the static context from setHttpContext and loop over attempts, sleeping
 * before each and lengthening the sleep after every exception. Any HTTP response ends the loop:
 * 200 yields the body text, other statuses a fixed message, and a bad host or exhausted attempts
 * yield code -1. downloadFile streams one GET response into a file, and download fetches a URL
 * only when its local file is missing.
 */
package com.bridarix.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.bridarix.utils.FilePathUtils;
import com.bridarix.utils.LogUtil;
import com.bridarix.utils.TextUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class Http {

    /**
     * request handles get on its own; the other three all use an entity-enclosing request, which
     * is POST unless put or delete is chosen.
     */
    public static enum HTTP_TYPE {
        get, post, put, delete
    }

    public static class Result {

        /**
         * Stays -1 when the one-argument constructor is used, which happens whenever no HTTP
         * response was obtained; otherwise it holds the HTTP status.
         */
        public int code = -1;
        public String msg;

        public Result(String msg) {
            this.msg = msg;
        }

        public Result(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        @Override
        public String toString() {
            return code + ":" + msg;
        }

    }

    private static final String TAG = "HttpMsg";

    /**
     * Created once inside the synchronized getHttpClient and reused by every call; mHttpContext is
     * passed straight to execute and stays null until setHttpContext is called.
     */
    private static HttpClient mHttpClient = null;
    private static HttpContext mHttpContext;

    /**
     * Timeouts are in milliseconds (5 s connect, 30 s read); they and the pool sizes below are
     * read only when the client is first built.
     */
    private static int CONNECTION_TIME_OUT = 5 * 1000;
    private static int SO_TIME_OUT = 30 * 1000;
    //每个host的连接数
    private static int DEFAULT_HOST_CONNECTIONS = 300;
    //最大连接数
    private static int DEFAULT_MAX_CONNECTIONS = 600;

    private static String userAgent = "Mozilla/5.0 (Linux; U; Android " + Build.VERSION.RELEASE
            + "; zh-cn; " + Build.MODEL + ") AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";

    /**
     * synchronized so threads racing on first use still create a single client; the thread-safe
     * connection manager then lets that instance serve concurrent requests, up to 300 connections
     * per route and 600 in all.
     */
    public static synchronized HttpClient getHttpClient() {
        if (mHttpClient == null) {
            final HttpParams httpParams = new BasicHttpParams();
            //连接超时：从connection管理的连接池中取出连接的超时时间
            ConnManagerParams.setTimeout(httpParams, 1000);
            //请求超时：取得连接后发送请求到服务器的连接超时时间
            HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIME_OUT);
            //数据读取超时：socket为了等待数据，而数据读取超时时间
            HttpConnectionParams.setSoTimeout(httpParams, SO_TIME_OUT);
            //设置每个主机的最大连接数
            ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(DEFAULT_HOST_CONNECTIONS));
            //设置最大连接数
            ConnManagerParams.setMaxTotalConnections(httpParams, DEFAULT_MAX_CONNECTIONS);
            //设置是否启用旧连接检查
            HttpProtocolParams.setUseExpectContinue(httpParams, true);
            // With stale checking off, a pooled connection the server already closed is not probed
            // before reuse; the failure surfaces as an exception, which request and uploadFile
            // treat as a retryable attempt.
            HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
            //设置HTTP版本
            HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
            //设置编码方式
            HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);

            //设置重定向，缺省为true
            HttpClientParams.setRedirecting(httpParams, false);

            HttpProtocolParams.setUserAgent(httpParams, userAgent);

            HttpConnectionParams.setTcpNoDelay(httpParams, true);
            /*
             * 缓存大小
			 */
            HttpConnectionParams.setSocketBufferSize(httpParams, 10 * 1024);//(10Kb)
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            ClientConnectionManager manager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
            mHttpClient = new DefaultHttpClient(manager, httpParams);
        }
        return mHttpClient;
    }

    /**
     * One static context shared by all threads and by every request and uploadFile call;
     * downloadFile does not use it.
     */
    public static void setHttpContext(HttpContext httpContext) {
        mHttpContext = httpContext;
    }

    public static HttpContext getHttpContext() {
        return mHttpContext;
    }

    @SuppressLint("NewApi")
    public static Result request(String host, HTTP_TYPE type, Map<String, String> header, String jsonBody, Map<String, String> params,
                                 Map<String, String> getParamsMap) {
        return request(host, type, header, jsonBody, params, getParamsMap, 3);
    }

    /**
     * retryCount counts attempts, not extra retries: -1 becomes Integer.MAX_VALUE, and 0 or any
     * other negative skips the loop and returns the "exception" result at once. Only thrown
     * exceptions lead to another attempt.
     */
    public static Result request(String host, HTTP_TYPE type, Map<String, String> header, String body, Map<String, String> params,
                                 Map<String, String> getParamsMap, int retryCount) {
        if (!TextUtil.isEmpty(host)) {
            if (retryCount == -1) {
                retryCount = Integer.MAX_VALUE;
            }
            // Sleep before each attempt, the first included: it starts at 10 ms and grows by 100
            // ms per general exception, so three failing attempts sleep 10, 110 and 210 ms.
            int retryDelay = 10;
            for (int i = 0; i < retryCount; i++) {
                try {
                    Thread.sleep(retryDelay);
                    if (!host.startsWith("http://") && !host.startsWith("https://")) {
                        return new Result("err host");
                    }
                    // The empty map replaces null once and is kept for later attempts, so the
                    // header loops need no null check.
                    if (header == null) {
                        header = new HashMap<>();
                    }
                    LogUtil.y(type + ">>>url:" + host + ",header:" + header + "," + "body:" + body + ",param:" + params);
                    HttpResponse httpResponse = null;
                    // For GET, only getParamsMap is sent, as a query string; body and params are
                    // ignored.
                    if (type == HTTP_TYPE.get) {
                        //把键值转移到host上
                        if (getParamsMap != null && getParamsMap.size() > 0) {
                            host = host + "?";
                            Iterator<Entry<String, String>> iterator = getParamsMap.entrySet().iterator();
                            while (iterator.hasNext()) {
                                Entry<String, String> entry = iterator.next();
                                String key = entry.getKey();
                                String value = entry.getValue();
                                host = host + URLEncoder.encode(key, HTTP.UTF_8) + "=" + URLEncoder.encode(value, HTTP.UTF_8) + "&";
                            }
                            if (host.endsWith("&")) {
                                host = host.substring(0, host.length() - 1);
                            }
                            LogUtil.y("url:" + host);
                            // host keeps the extended URL across attempts, so clearing the map
                            // stops a retry from appending the same parameters again.
                            getParamsMap = null;
                        }
                        HttpGet get = new HttpGet(host);
                        Iterator<Entry<String, String>> iterator = header.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Entry<String, String> entry = iterator.next();
                            get.addHeader(entry.getKey(), entry.getValue());
                        }
                        httpResponse = getHttpClient().execute(get, getHttpContext());
                    } else {
                        // POST, PUT and MyHttpDelete all extend the entity-enclosing base, which
                        // keeps the casts below valid for every non-GET type.
                        HttpRequestBase httpRequest = new HttpPost(host);
                        if (type == HTTP_TYPE.put) {
                            httpRequest = new HttpPut(host);
                        } else if (type == HTTP_TYPE.delete) {
                            httpRequest = new MyHttpDelete(host);
                        }
                        Iterator<Entry<String, String>> iterator = header.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Entry<String, String> entry = iterator.next();
                            httpRequest.addHeader(entry.getKey(), entry.getValue());
                        }
                        // 参数
                        if (body != null && !"".equals(body)) {
                            ((HttpEntityEnclosingRequestBase) httpRequest).setEntity(new StringEntity(body, HTTP.UTF_8));
                        } else if (params != null) {
                            // Reached only when body is null or empty, so a non-empty body wins
                            // over params; params go out as a UTF-8 form-encoded entity, and with
                            // neither the request has no entity.
                            List<NameValuePair> paramList = new ArrayList<>();
                            Iterator<Entry<String, String>> iterator2 = params.entrySet().iterator();
                            while (iterator2.hasNext()) {
                                Entry<String, String> entry = iterator2.next();
                                paramList.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                            }
                            ((HttpEntityEnclosingRequestBase) httpRequest).setEntity(new UrlEncodedFormEntity(paramList,
                                    HTTP.UTF_8));
                        }
                        httpResponse = getHttpClient().execute(httpRequest, getHttpContext());
                    }
                    // Any status ends the loop, so a 404 or 500 is returned at once rather than
                    // retried.
                    int statusCode = httpResponse.getStatusLine().getStatusCode();
                    LogUtil.y("<<<" + statusCode);
                    if (statusCode == 200) {
                        String jsonResult = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
                        LogUtil.y("<<<url:" + host + ",result:" + jsonResult);
                        return new Result(statusCode, jsonResult);
                    } else {
                        // Consuming the entity returns the connection to the pool; leaving it
                        // unread would keep one pooled connection occupied.
                        EntityUtils.consume(httpResponse.getEntity());
                        return new Result(statusCode, "network exception");
                    }
                } catch (InterruptedException | IllegalArgumentException e) {
                    // 被中断或地址无效时重试无用
                    if (e instanceof InterruptedException) {
                        // Restores the interrupt flag that Thread.sleep cleared, so the caller can
                        // still see the interruption.
                        Thread.currentThread().interrupt();
                    }
                    // Neither an interrupt nor a malformed URL, for which the request constructors
                    // throw IllegalArgumentException, would change on another attempt, so the loop
                    // ends and the "exception" result follows.
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Timeouts and I/O errors wait 100 ms longer next time; after 30 failures the
                    // delay reaches 3010 and is held at 3000, so with -1 the loop retries every 3
                    // s indefinitely.
                    retryDelay += 100;
                    if (retryDelay > 3000) {
                        retryDelay = 3000;
                    }
                }
            }
            Log.e(TAG, "err");
            return new Result("exception");// 重试失败
        } else {
            // A host that TextUtil.isEmpty rejects fails at once, with no sleep and no attempt.
            return new Result("null host");
        }
    }


    public static Result uploadFile(String host, File file, Map<String, String> header, Map<String, String> params) {
        return uploadFile(host, file, header, params, 3);
    }

    /**
     * Uses the same host check, attempt count, sleep schedule and status handling as request, but
     * always POSTs a multipart body: each param as a text/plain UTF-8 part, then the file.
     */
    public static Result uploadFile(String host, File file, Map<String, String> header, Map<String, String> params,
                                    int retryCount) {
        if (!TextUtil.isEmpty(host)) {
            if (retryCount == -1) {
                retryCount = Integer.MAX_VALUE;
            }
            int retryDelay = 10;
            for (int i = 0; i < retryCount; i++) {
                try {
                    Thread.sleep(retryDelay);
                    if (!host.startsWith("http://") && !host.startsWith("https://")) {
                        return new Result("err host");
                    }
                    if (header == null) {
                        header = new HashMap<>();
                    }
                    Log.v(TAG, "file>>>url:" + host + ",file:" + file.getAbsolutePath() + ",header:" + header + ",param:" +
                            params);
                    HttpEntityEnclosingRequestBase httpRequest = new HttpPost(host);
                    Iterator<Entry<String, String>> iterator = header.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Entry<String, String> entry = iterator.next();
                        httpRequest.addHeader(entry.getKey(), entry.getValue());
                    }

                    MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                    if (params != null) {
                        Iterator<Entry<String, String>> iterator2 = params.entrySet().iterator();
                        while (iterator2.hasNext()) {
                            Entry<String, String> entry = iterator2.next();
                            // Null values become empty strings, so every key in params is still
                            // sent as a part.
                            builder.addPart(entry.getKey(), new StringBody(entry.getValue() != null ? entry.getValue() : "",
                                    ContentType.create("text/plain", HTTP.UTF_8)));
                        }
                    }
                    // The file goes in a part named "file", after all params parts.
                    FileBody fileBody = new FileBody(file);
                    HttpEntity reqEntity = builder.addPart("file", fileBody).build();
                    httpRequest.setEntity(reqEntity);
                    HttpResponse httpResponse = getHttpClient().execute(httpRequest, getHttpContext());
                    int statusCode = httpResponse.getStatusLine().getStatusCode();
                    Log.v(TAG, "<<<" + statusCode);
                    if (statusCode == 200) {
                        String jsonResult = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
                        Log.v(TAG, "<<<url:" + host + ",result:" + jsonResult);
                        return new Result(statusCode, jsonResult);
                    } else {
                        EntityUtils.consume(httpResponse.getEntity());
                        return new Result(statusCode, "network exception");
                    }
                } catch (InterruptedException | IllegalArgumentException e) {
                    // 被中断或地址无效时重试无用
                    if (e instanceof InterruptedException) {
                        Thread.currentThread().interrupt();
                    }
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    retryDelay += 100;
                    if (retryDelay > 3000) {
                        retryDelay = 3000;
                    }
                }
            }
            Log.e(TAG, "err");
            return new Result("exception");// 重试失败
        } else {
            return new Result("null host");
        }
    }

    /**
     * Makes one attempt, with no retry and without the shared HttpContext. It returns true only
     * after the whole body is written, and false on a non-200 status or any exception.
     */
    public static boolean downloadFile(String host, String filePath) {
        File file = new File(filePath);
        try {
            HttpGet get = new HttpGet(host);
            HttpResponse resp = getHttpClient().execute(get);
            if (resp.getStatusLine().getStatusCode() != 200) {
                EntityUtils.consume(resp.getEntity());
                return false;
            }
            InputStream is = resp.getEntity().getContent();
            FileOutputStream fos = null;
            try {
                // An existing file is replaced; if writing fails, the catch below deletes the
                // partial copy.
                if (file.exists()) {
                    file.delete();
                }
                fos = new FileOutputStream(file);
                byte[] buffer = new byte[2 * 1024];
                int len = 0;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                if (file.exists()) {
                    file.delete();
                }
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // This outer catch also runs when the request itself fails before anything is written,
            // so any existing file at filePath is deleted then as well.
            if (file.exists()) {
                file.delete();
            }
        }
        return false;
    }

    /**
     * 网路下载文件，先判断本地是否存在
     *
     * @param ct
     * @param url
     * @return 本地文件的路径
     */
    public static String download(Context ct, String url) {
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        String filePath = FilePathUtils.getInstance(ct).getDefaultFilePath() + "/" + fileName;
        File f = new File(filePath);
        // An existing file counts as cached and is not fetched again; downloadFile's result is
        // ignored, so the returned path may not exist when the download failed.
        if (!f.exists()) {
            downloadFile(url, filePath);
        }
        return filePath;
    }
}
