/*
 * Holds one warning record as a Serializable bean: customer and member ids, display name and
 * header images, pregnancy week and day, test and plan times, a trend series, risk factors,
 * pressure and pulse readings and a warning value. Every field is private and reached only through
 * a getter and setter pair. There are no checks, conversions or defaults beyond Java's own, so
 * ints start at 0 and Strings and Lists start at null. Java serialization covers every field,
 * provided the List objects stored in it are themselves serializable.
 */
package com.solrelin.jl.wydoctor.domain;

import java.io.Serializable;
import java.util.List;

public class WarningData implements Serializable {
    /**
     * Kept as a String, unlike the int ids below, so an unset id reads as null rather than 0.
     */
    private String warningId;
    //客户Id
    private int cusId;

    //咨询号
    private String jhh;

    //患者会员id
    private int membId;

    private String name;
    private String header;
    private String headerSmall;
    /**
     * Week and day live in two separate ints; nothing here checks their range or carries one into
     * the other, so a caller must set both.
     */
    private int pregnantWeek;
    private int pregnantDay;
    /**
     * Stored as given; no time format is parsed or enforced here, and the same holds for zxsj and
     * jhsj below.
     */
    private String testTime;

    public String getTxyFullUrl() {
        return txyFullUrl;
    }

    public void setTxyFullUrl(String txyFullUrl) {
        this.txyFullUrl = txyFullUrl;
    }

    /**
     * This field sits between accessors, but declaration order inside a class body doesn't change
     * how it behaves.
     */
    private String txyFullUrl;
    /**
     * An unset status and a status of 0 read the same, since the int defaults to 0.
     */
    private int status;

    public String getWarningId() {
        return warningId;
    }

    public void setWarningId(String warningId) {
        this.warningId = warningId;
    }

    public int getCusId() {
        return cusId;
    }

    public void setCusId(int cusId) {
        this.cusId = cusId;
    }

    public int getMembId() {
        return membId;
    }

    public void setMembId(int membId) {
        this.membId = membId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getHeaderSmall() {
        return headerSmall;
    }

    public void setHeaderSmall(String headerSmall) {
        this.headerSmall = headerSmall;
    }

    public int getPregnantWeek() {
        return pregnantWeek;
    }

    public void setPregnantWeek(int pregnantWeek) {
        this.pregnantWeek = pregnantWeek;
    }

    public int getPregnantDay() {
        return pregnantDay;
    }

    public void setPregnantDay(int pregnantDay) {
        this.pregnantDay = pregnantDay;
    }

    public String getTestTime() {
        return testTime;
    }

    public void setTestTime(String testTime) {
        this.testTime = testTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getJhh() {
        return jhh;
    }

    public void setJhh(String jhh) {
        this.jhh = jhh;
    }

    //年龄
    private int age;
    //套餐Id
    private String fmonId;
    //病情描述
    private String yz;
    //测试时间
    private String zxsj;
    //计划时间
    private String jhsj;
    //计划时长
    private int jhsc;

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getFmonId() {
        return fmonId;
    }

    public void setFmonId(String fmonId) {
        this.fmonId = fmonId;
    }

    public String getYz() {
        return yz;
    }

    public void setYz(String yz) {
        this.yz = yz;
    }

    public String getZxsj() {
        return zxsj;
    }

    public void setZxsj(String zxsj) {
        this.zxsj = zxsj;
    }

    public String getJhsj() {
        return jhsj;
    }

    public void setJhsj(String jhsj) {
        this.jhsj = jhsj;
    }

    public int getJhsc() {
        return jhsc;
    }

    public void setJhsc(int jhsc) {
        this.jhsc = jhsc;
    }

    /**
     * The getter hands back this same list object, not a copy, so edits a caller makes to it or to
     * any inner row show in this record.
     */
    private List<List<Double>> dataOfTxl;//趋势列表数据
    private String dataOfGs;//跟随数据
    private String dataOfTd;//评估数据

    public List<List<Double>> getDataOfTxl() {
        return dataOfTxl;
    }

    public void setDataOfTxl(List<List<Double>> dataOfTxl) {
        this.dataOfTxl = dataOfTxl;
    }

    public String getDataOfGs() {
        return dataOfGs;
    }

    public void setDataOfGs(String dataOfGs) {
        this.dataOfGs = dataOfGs;
    }

    public String getDataOfTd() {
        return dataOfTd;
    }

    public void setDataOfTd(String dataOfTd) {
        this.dataOfTd = dataOfTd;
    }

    /**
     * Null until set, so readers should expect null as well as an empty list.
     */
    private List<String> riskFactors;//风险因素

    public List<String> getRiskFactors() {
        return riskFactors;
    }

    public void setRiskFactors(List<String> riskFactors) {
        this.riskFactors = riskFactors;
    }

    //平均血压
    private int txAve;
    //高压
    private int hypertensionVal;
    //低压
    private int hypotensionVal;
    //脉率
    private int pulse;


    public int getTxAve() {
        return txAve;
    }

    public void setTxAve(int txAve) {
        this.txAve = txAve;
    }

    public int getHypertensionVal() {
        return hypertensionVal;
    }

    public void setHypertensionVal(int hypertensionVal) {
        this.hypertensionVal = hypertensionVal;
    }

    public int getHypotensionVal() {
        return hypotensionVal;
    }

    public void setHypotensionVal(int hypotensionVal) {
        this.hypotensionVal = hypotensionVal;
    }

    public int getPulse() {
        return pulse;
    }

    public void setPulse(int pulse) {
        this.pulse = pulse;
    }

    public String getWarningValue() {
        return warningValue;
    }

    public void setWarningValue(String warningValue) {
        this.warningValue = warningValue;
    }

    /**
     * A String, unlike the int readings above it, so it keeps the value in whatever text form it
     * was set and can be null.
     */
    private String warningValue;

}
