/*
 * Carries the settings of a log request as plain String fields, with a getter and setter for each
 * and no validation or parsing.
 */
package com.heytap.cloudkit.libcommon.log;

import androidx.annotation.Keep;

@Keep
public class CloudLogConfigMsg {

    /**
     * Every field stays raw text, including the begin and end times and force, so any conversion
     * to numbers, times or booleans is left to the code that reads them. All fields start as null,
     * so a getter returns null for anything not set.
     */
    private String imei;
    private String traceId;
    private String tracePkg;
    private String force;
    private String beginTime;
    private String endTime;
    private String openId;
    private String registrationId;

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getForce() {
        return force;
    }

    public String getImei() {
        return imei;
    }

    public String getOpenId() {
        return openId;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public String getTraceId() {
        return traceId;
    }

    public String getTracePkg() {
        return tracePkg;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setForce(String force) {
        this.force = force;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public void setTracePkg(String tracePkg) {
        this.tracePkg = tracePkg;
    }
}
