/*
 * Holds a paged list of advice sessions, each with its messages, next to the success flag,
 * message, code and paging counts; the Gson annotations map the JSON names onto the fields.
 */
package com.solrelin.jl.wydoctor.domain;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdiceList {
    private static final String TAG = AdiceList.class.getSimpleName();

    public boolean success;
    public String message;
    public int allCount;
    public int pageCount;
    public int pageNum;
    public String code;
    public List<DataBean> data;

    /**
     * A non-static inner class, so creating one directly needs an enclosing AdiceList instance.
     */
    public class DataBean {
        public String msgId;
        public String time;
        public int count;
        public String cusName;
        public int status;
        public String sessionId;
        public String photo;
        public String title;
        public List<DataMoreInfo> msgs;

    }

    public class DataMoreInfo {
        /**
         * Two JSON names differ from the field names: msgType fills msgsType and msg fills url.
         */
        @SerializedName("msgType")
        public int msgsType;
        @SerializedName("msgLength")
        public int msgLength;
        @SerializedName("msg")
        public String url;
    }


}
