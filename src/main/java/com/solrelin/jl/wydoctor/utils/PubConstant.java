/*
 * Gathers app-wide constants: a debug switch, the keys the comments mark as sp data keys,
 * broadcast action strings, and index values for the bottom fragments.
 */
package com.solrelin.jl.wydoctor.utils;

//常量
public class PubConstant {

    //Debug
    public static final boolean debug = false;

    /**
     * Same literal that ActivitySwitcher.gotoActivity uses as the "cusId" extra key.
     */
    public static final String CUSID = "cusId";

    public static final String SP_GUIDE_SHOWED = "sp.guide.showed";

    //sp数据key
    public static final String SP_USER = "sp.user";
    public static final String SP_TAIJIAN_DEVICE = "sp.taijian.device";
    public static final String SP_TAIXIN_DEVICE = "sp.taixin.device";
    public static final String SP_XUEYA_DEVICE = "sp.xueya.device";
    public static final String SP_PWD = "sp.pwd";
    public static final String SP_KEY = "sp.key";
    public static final String SP_PHONE = "sp.phone";
    public static final String IS_ALIAS_SUCCESSED = "jpush.successed";

    //广播数据key
    public static final String BC_NEW_SESSION = "solrelin.new.session";
    /**
     * Broadcast action strings share the "solrelin." prefix. A sender and its receiver's
     * IntentFilter must use the same constant for the broadcast to be delivered.
     */
    public static final String BC_NEW_MSG = "solrelin.new.msg";
    public static final String BC_READ_MSG = "solrelin.read.msg";
    public static final String BC_FRAGMENT = "solrelin.fragment.msg";
    public static final String BC_XT_ARRANGE = "solrelin.xt.arrange";
    public static final String BC_XT_DATA = "solrelin.xt.msg";
    public static final String BC_DATA_UPDATE = "solrelin.data.update";//数据更新
    public static final String BC_DATA_UPDATE_HIS = "solrelin.data.update.his";//数据更新历史
    public static final String BC_WARNING_DATA_TAIJIAN = "solrelin.warning.data.taijina";


    private static final String BC_PRE = "solrelin.";


    //底部的fragment；
    public static final int FRAGMENT_HOME_ITEM = 0;
    public static final int FRAGMENT_NEW_ITEM = 1;
    public static final int FRAGMENT_MORE_ITEM = 2;

}
