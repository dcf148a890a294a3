/*
 * Plain bean for one reading: a jhsj String with hypertensionVal, hypotensionVal and pulse as
 * ints, reached through getters and setters. Unset ints read 0, so a missing value can't be told
 * apart from a zero one, while jhsj stays null until set.
 */
package com.solrelin.jl.wydoctor.domain;

public class XueYaBean {
    private String jhsj;
    private int hypertensionVal;
    private int hypotensionVal;
    private int pulse;

    public String getJhsj() {
        return jhsj;
    }

    public void setJhsj(String jhsj) {
        this.jhsj = jhsj;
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
}
