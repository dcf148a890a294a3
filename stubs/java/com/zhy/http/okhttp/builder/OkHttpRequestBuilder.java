// Stand-in for okhttputils' request builder base (com.zhy.http.okhttp.builder): url, tag and headers shared by every builder.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.Request;

public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {
    protected String url;
    protected Object tag;
    protected Request.Builder request = new Request.Builder();

    @SuppressWarnings("unchecked")
    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T tag(Object tag) {
        this.tag = tag;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T addHeader(String key, String val) {
        request.addHeader(key, val);
        return (T) this;
    }

    /** Sets the method and body on {@link #request}. */
    protected abstract void method();

    public RequestCall build() {
        request.url(url).tag(tag);
        method();
        return new RequestCall(request.build());
    }
}
