/*
 * A base callback for OkHttpUtils requests. onBefore may open a progress dialog,
 * parseNetworkResponse turns the body into T, and onResponse receives that T. onError hands errors
 * to the abstract onFailure, and onAfter closes the dialog.
 */
package com.solrelin.jl.wydoctor.net;

import android.content.Context;

import com.bridarix.view.widget.ProgressDialog;
import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.Callback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Parses the whole reply with Gson into the type argument of the subclass. Failures (network,
 * HTTP status, parse) reach onFailure.
 */
public abstract class XyCallback<T> extends Callback<T> {
    private Context ct;
    private boolean showProgress;
    private ProgressDialog progressDialog;

    public XyCallback(Context ct) {
        this(ct, false);
    }

    /**
     * showProgress shows a progress dialog while the request runs.
     */
    public XyCallback(Context ct, boolean showProgress) {
        this.ct = ct;
        this.showProgress = showProgress;
    }

    @Override
    public void onBefore(Request request, int id) {
        if (showProgress) {
            progressDialog = ProgressDialog.createDialog(ct);
            progressDialog.show();
        }
    }

    @Override
    public void onAfter(int id) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public T parseNetworkResponse(Response response, int id) throws Exception {
        // T is read from the concrete class's generic superclass, so the subclass must fix it,
        // e.g. new XyCallback<BaseResponse<String>>(ct) {...}. Without a type argument, the cast
        // to ParameterizedType throws.
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        // The body is read fully as a string. Gson throws on malformed JSON, and that exception
        // ends up in onError.
        return new Gson().fromJson(response.body().string(), type);
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        onFailure(call, e, id);
    }

    @Override
    public void onResponse(T response, int id) {
    }

    public abstract void onFailure(Call call, Exception e, int id);
}
