/*
 * Collects the string constants the app shares: keys at the top level, server endpoint addresses
 * in the nested Server class and more keys in SP. Server picks its base address once, when the
 * class is initialised, and each endpoint built from it is fixed from then on. A few endpoints are
 * stored as bare paths without the base, so they are not complete addresses on their own.
 */
package com.solrelin.jl.wydoctor.common;

/**
 * Description：常量定义
 */
public class Constant {
    /**
     * Read only by Server.IMAGE_URL, where it and PORT form the host part of that address.
     */
    private static final String HOST = "203.0.113.1";
    private static final String PORT = ":80";
    public static final String HEADIMG = "headImg";
    public static final String NAME = "name";
    public static final String LOGINPHONENUMBER = "login_phone_number";
    public static final String DOCID = "docId";
    public static final String SESSIONID = "sessiond";
    public static final String YZM = "yzm";
    public static final String FORGETYZM = "forgetyzm";
    public static final String AppID = "appid";


    /**
     * Four warning-data keys; each value is a distinct dotted string, so entries stored under them
     * cannot overwrite one another.
     */
    public static final String SP_WARNING_DATA_TAIXIN = "sp.warningdata.taixin";
    public static final String SP_WARNING_DATA_XUEYA = "sp.warningdata.xueya";
    public static final String SP_WARNING_DATA_TAIDONG = "sp.warningdata.taidong";
    public static final String SP_WARNING_DATA_TAIJIAN = "sp.warningdata.taijian";
    /**
     * Static fields are initialised in textual order, so ROOT_URL must stay above every field that
     * concatenates it; if it were moved below them, they would be built while it is still null and
     * would start with the text "null".
     */
    public static class Server {

        /**
         * Only consulted through getHost, which runs only when the doctor.api system property is
         * absent.
         */
        private static final boolean IS_OUT = true;//请在这里进行本地测试和线上正式环境的切换>...<

        private static final String PROTOCOL = "http://";
        private static final String PROD_ADDRESS = "http://api.example/doctor-api";
        private static final String INNER_ADDRESS = "http://203.0.113.2:8080/doctor-api";
        private static final String OUTTER_ADDRESS = "http://203.0.113.3:8098/doctor-api";
        private static final String ROOT_DIR = "/doctor-api";
        /**
         * Resolved once, at class initialisation: a set doctor.api system property wins, otherwise
         * getHost decides. It is not final, but reassigning it later leaves every URL_ constant
         * unchanged, because each one already copied its value.
         */
        public static String ROOT_URL = System.getProperty("doctor.api", getHost());

        /**
         * Returns PROD_ADDRESS while IS_OUT is true and INNER_ADDRESS otherwise.
         */
        private static String getHost() {
            if (IS_OUT) {
                return PROD_ADDRESS;
            }
            return INNER_ADDRESS;
        }

        // 接口地址
        public static final String URL_AREA = ROOT_URL + "/base/area/list";           //所在省市
        /**
         * Each of these is ROOT_URL plus a fixed path; with doctor.api set to a base B, this one
         * becomes B + "/hospital/list".
         */
        public static final String URL_Hospital = ROOT_URL + "/hospital/list";      //选择所在医院
        public static final String URL_Register = ROOT_URL + "/doctor/account/register"; //注册
        public static final String URL_Login = ROOT_URL + "/doctor/account/login";           //登录
        public static final String URL_PUTPWD = ROOT_URL + "/doctor/account/modifyPassword";//修改密码
        public static final String URL_ADViCEList = ROOT_URL + "/advice/session/list"; //咨询列表
        public static final String URL_ADViCELock = ROOT_URL + "/advice/session/lock"; //加锁咨询
        public static final String URL_ADViCEUnLock = ROOT_URL + "/advice/session/unlock"; //取消锁定咨询
        public static final String URL_ADViCEMsgList = ROOT_URL + "/advice/msg/list"; //某项咨询信息列表
        public static final String URL_ADViCEMsgREPLY = ROOT_URL + "/advice/msg/reply"; //回复咨询信息
        public static final String URL_ADViCENEWMES = ROOT_URL + "/advice/msg/load"; //咨询新消息
        public static final String URL_ADViCEMSGREPORT = ROOT_URL + "/advice/msg/report"; //咨询报告信息
        public static final String URL_ADViCEMsgSEND = ROOT_URL + "/advice/msg/send"; //发送咨询信息
        public static final String URL_UPLOAD = ROOT_URL + "/file/upload";           //上传图片
        public static final String URL_EXIT = ROOT_URL + "/doctor/account/loginout"; //退出
        public static final String URL_CENTER = ROOT_URL + "/personalCenter/count/get"; //个人中心
        public static final String URL_APPID = ROOT_URL + "/doctor/account/appId_v1";           //Appid 的入口

        /**
         * Unlike their neighbours, this field and the next three hold only a path, with no
         * ROOT_URL in front.
         */
        public static final String URL_ANALYSISLIST = "/test/analysis/list"; //计划列表
        public static final String URL_MAIN_COUNT = "/homepage/count/get"; //首页消息统计
        /**
         * Same path as URL_CENTER, without the base prefix.
         */
        public static final String URL_CENTER_NEW = "/personalCenter/count/get"; //个人中心（新）
        /**
         * Same path as URL_EXIT, without the base prefix.
         */
        public static final String URL_EXIT_NEW = "/doctor/account/loginout"; //退出（新）
        public static final String URL_ANALYSISGET = ROOT_URL + "/test/analysis/get"; //计划选择
        public static final String URL_ANALYSISXY = ROOT_URL + "/test/analysis/get/xy"; //血压计划选择
        public static final String URL_ANALYSISTJ = ROOT_URL + "/test/analysis/get/tj"; //胎监计划选择
        public static final String URL_TJWARN_CUSTOMER_GET = ROOT_URL + "/test/tjwarn/customer/get"; //高危人员信息
        public static final String URL_ANALYSISPP = ROOT_URL + "/test/analysis/result/add"; //分析提交
        public static final String URL_ANALYSISPP_OTHER = ROOT_URL + "/test/analysis/result/addOther"; //血压tj分析提交
        /**
         * Bare path without ROOT_URL, like URL_ANALYSISLIST.
         */
        public static final String URL_FETAL_MONITOR = "/monitor/fetal/monitor/page"; // 胎监监测结果分页查询
        public static final String URL_FETAL_MONITOR_GET = ROOT_URL + "/monitor/fetal/monitor/get"; //胎监监测结果查询
        /**
         * Also a bare path without ROOT_URL.
         */
        public static final String URL_MONITOR_RESULT_SAVE = "/monitor/fetal/monitor/result/save"; // 医生保存分析结果
        /**
         * Builds exactly the same address as URL_ANALYSISGET.
         */
        public static final String URL_REPORT_DETAIL = ROOT_URL + "/test/analysis/get"; //报告详情
        public static final String URL_TJWARN_CUSTOMER_LIST = ROOT_URL + "/test/tjwarn/customer/list"; //胎监计划列表
        public static final String URL_TXWARN_CUSTOMER_LIST = ROOT_URL + "/test/txwarn/customer/list"; //胎心计划列表
        public static final String URL_XYWARN_CUSTOMER_LIST = ROOT_URL + "/test/xywarn/customer/list"; //血压计划列表
        public static final String URL_TDWARN_CUSTOMER_LIST = ROOT_URL + "/test/tdwarn/customer/list"; //胎动计划列表
        public static final String URL_XYWARN_CUSTOMER_GET = ROOT_URL + "/test/xywarn/customer/get"; //血压计划选择
        public static final String URL_TDWARN_CUSTOMER_GET = ROOT_URL + "/test/tdwarn/customer/get"; //胎动计划选择

        public static final String URL_ADVICE_MSG_SENDSMS = ROOT_URL + "/advice/msg/sendSms"; //视频讨论发送短息
        /**
         * Ends in a slash, so text appended directly becomes a further path segment.
         */
        public static final String URL_ADVICE_CALL_NUMBER = ROOT_URL + "/advice/callNumber/"; //视频通话
        public static final String URL_ADVICE_VIDEO_LIST = ROOT_URL + "/advice/videoList"; //视频列表
        public static final String URL_ADVICE_PREGNANTWOMAN = ROOT_URL + "/advice/pregnantWoman"; //视频详情孕妇信息
        public static final String URL_ADVICE_UPDATESTATUS = ROOT_URL + "/advice/updateStatus"; //合并忽略状态

        /**
         * Ends in a slash, so appended text becomes a further path segment.
         */
        public static final String URL_ADVICE_UPDATEMSGSTATUS = ROOT_URL + "/advice/updateMsgStatus/"; //已读未读改变
        /**
         * A complete address on its own; neither ROOT_URL nor the doctor.api property affects it.
         */
        public static final String URL_FEEDBACK = "http://203.0.113.4:8080/market/feedbackadd"; //反馈

        /**
         * Built from the outer HOST and PORT plus ROOT_DIR, so it does not follow ROOT_URL or the
         * doctor.api property.
         */
        public static final String IMAGE_URL = PROTOCOL + HOST + PORT + ROOT_DIR;
    }

    public static class SP {
        public static final String USER_INFO = "user_info";
        public static final String PAY_FRAGMENT = "pay_fragment_select";
        public static final String COMMIT_PAY_TYEP = "commit_pay_type";
        public static final String COMMIT_PAY_PRICE = "commit_pay_price";
    }

}
