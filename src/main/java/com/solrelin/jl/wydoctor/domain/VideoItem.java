package com.solrelin.jl.wydoctor.domain;

import java.io.Serializable;

public class VideoItem implements Serializable {

    public String svYsxm;// 视频类型
    public String yqhbz;//标签
    public String fjtp;//标签，图片
    public String xyId;//用户id
    public String userName;//用户名
    public String cusId;// 用户id
    public String docId;// 医生id
    public String userUrl;// 用户头像
    public String problemms;// 问题描述
    public String svId;// 会话id
    public long starTime;// 会话时间
    public long endTime;// 截至时间
    public int state;// 状态
    public String zxlx; //咨询类型
    public String gwxx;// 个人信息
    public int consultType; // 多人视频
    public int gestationalWeek; // 孕周
    public int weekDys;  //孕周余天
    public int userAge;  //年龄
    public String serviceStatus;  //状态
}
