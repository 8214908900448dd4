/*
 * Holds one slicing rule record: an id, a small-file threshold, an encryption switch, a list of
 * large-file rules with a JSON text form of them, and a time value. It is a plain bean with a
 * getter and setter for each field and no checks, so callers must keep the list and its JSON form
 * consistent themselves.
 */
package com.heytap.cloudkit.libcommon.db.io;

import com.heytap.cloudkit.libcommon.bean.io.LargeFileRules;

import serialization.ColumnName;

import java.util.ArrayList;
import java.util.List;

import androidx.annotation.Keep;

@Keep
public class CloudSliceRule {

    private String ruleId = "";

    private long smallFileThreshold;

    private boolean enableEncryption;

    /**
     * The column name is given explicitly. The list starts empty rather than null, but the setter
     * accepts any value, including null.
     */
    @ColumnName("largeFileRules")
    private List<LargeFileRules> largeFileRules = new ArrayList<>();

    /**
     * Not derived from largeFileRules: setting one of the two never updates the other.
     */
    private String largeFileRulesJson;

    private long time = 0L;

    public List<LargeFileRules> getLargeFileRules() {
        return largeFileRules;
    }

    public String getLargeFileRulesJson() {
        return largeFileRulesJson;
    }

    public String getRuleId() {
        return ruleId;
    }

    public long getSmallFileThreshold() {
        return smallFileThreshold;
    }

    public long getTime() {
        return time;
    }

    public boolean isEnableEncryption() {
        return enableEncryption;
    }

    public void setEnableEncryption(boolean enableEncryption) {
        this.enableEncryption = enableEncryption;
    }

    public void setLargeFileRules(List<LargeFileRules> largeFileRules) {
        this.largeFileRules = largeFileRules;
    }

    public void setLargeFileRulesJson(String largeFileRulesJson) {
        this.largeFileRulesJson = largeFileRulesJson;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public void setSmallFileThreshold(long smallFileThreshold) {
        this.smallFileThreshold = smallFileThreshold;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        // Prints largeFileRulesJson, not the largeFileRules list itself.
        return "CloudSliceRule{" +
                "ruleId='" + ruleId + '\'' +
                ", smallFileThreshold=" + smallFileThreshold +
                ", enableEncryption=" + enableEncryption +
                ", largeFileRulesJson='" + largeFileRulesJson + '\'' +
                ", time=" + time +
                '}';
    }
}
