/*
 * A Serializable holder for the fields of one payment result, all of them Strings, with plain
 * getters and setters.
 */
package com.pt.mt;

import java.io.Serializable;

public class MotaPayResBean implements Serializable {
    private String orderid;
    private String payToolId;
    /**
     * Stored exactly as given. Nothing in this class checks it against the other fields or fills
     * it in, so every field stays null until its setter is called.
     */
    private String sign;
    private String timeParm;
    private String cporderid;
    private String status;
    private String cpid;
    public String getOrderid() {
        return orderid;
    }
    public String getPayToolId() {
        return payToolId;
    }
    public String getSign() {
        return sign;
    }
    public String getTimeParm() {
        return timeParm;
    }
    public String getCporderid() {
        return cporderid;
    }
    public String getStatus() {
        return status;
    }
    public String getCpid() {
        return cpid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }
    public void setPayToolId(String payToolId) {
        this.payToolId = payToolId;
    }
    public void setSign(String sign) {
        this.sign = sign;
    }
    public void setTimeParm(String timeParm) {
        this.timeParm = timeParm;
    }
    public void setCporderid(String cporderid) {
        this.cporderid = cporderid;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public void setCpid(String cpid) {
        this.cpid = cpid;
    }

}
