// Stand-in for okhttputils' string-body POST builder (com.zhy.http.okhttp.builder.PostStringBuilder).
package com.zhy.http.okhttp.builder;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class PostStringBuilder extends OkHttpRequestBuilder<PostStringBuilder> {
    private String content;
    private MediaType mediaType = MediaType.parse("text/plain;charset=utf-8");

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    public PostStringBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    @Override
    protected void method() {
        // Null content posts an empty body; the library throws IllegalArgumentException instead.
        request.post(RequestBody.create(mediaType, content == null ? "" : content));
    }
}
