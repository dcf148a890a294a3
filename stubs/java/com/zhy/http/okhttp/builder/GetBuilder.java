// Stand-in for okhttputils' GET builder (com.zhy.http.okhttp.builder.GetBuilder).
package com.zhy.http.okhttp.builder;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {
    @Override
    protected void method() {
        request.get();
    }
}
