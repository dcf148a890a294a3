/*
 * Holds shared string constants: the server endpoint URLs, and the keys for the news cache data,
 * cache time, read state, guide completion and text size. The news-center and photo URLs are built
 * at compile time by appending paths to URL_SERVER.
 */
package com.solrelin.jl.wydoctor.utils;

/**
 * Fields of an interface are implicitly public static final, so any class can read them or
 * implement the interface to use them unqualified.
 */
public interface Constant  {
    //服务器的地址
    public static final String URL_SERVER="http://203.0.113.10:8080/zhbj";
    //新闻中心的网络地址
    public static final String URL_NEWSCENTER=URL_SERVER+"/categories.json";
    //组图
    public static final String URL_PIC=URL_SERVER+"/photos/photos_1.json";



    //新闻中心缓存数据
    public static final String KEY_CACHE_NEWSCENTER="cache_newscenter";
    //新闻中心缓存时间
    public static final String KEY_CACHE_NEWSCENTER_TIME="cache_newscenter_titme";
    //新闻列表缓存数据
    public static final String KEY_CACHE_NEWSLIST="cache_newslist";

    //是否浏览新闻
    public static final String KEY_READ_NEWS="read_news";
    //是否完成新手引导
    public static final String KEY_FINISH_GUIDE="finish_guide";
    //字体大小的key
    public static final String KEY_TEXT_SIZE="text_size";







}
