package com.solrelin.jl.wydoctor.cache;

import com.solrelin.jl.wydoctor.service.ChatService;

/**
 * In-memory state of the running app. cusId and cusZp are the signed-in doctor's docId and
 * headImg (WYApp keeps them in step with the stored ones).
 */
public class WYCache {
    private static WYCache instance;

    public String testName = "";
    public String testPhone = "";
    public String testYunzhou = "";
    public String cusId = "";
    public String cusZp = "";
    public ChatService chatService;

    public static synchronized WYCache getInstance() {
        if (instance == null) {
            instance = new WYCache();
        }
        return instance;
    }
}
