/*
 * Immutable result of a request: the constructor turns the CloudBizError into its int code, and
 * isSuccess compares that code with SUCCESS's.
 */
package com.heytap.cloudkit.libcommon.netrequest.error;

/**
 * The outcome of a cloud request: its {@link CloudBizError} code, the server's own error code and
 * the wait in ms that the server asks for before a retry.
 */
public class CloudKitError {
    /**
     * Shared success value with code 0, no server code, an empty message and no wait; reusable as
     * every field is final.
     */
    public static final CloudKitError NO_ERROR = new CloudKitError(CloudBizError.SUCCESS, 0, "", 0);

    private final int bizErrorCode;
    private final int subServerErrorCode;
    private final String errorMsg;
    private final long delayRetryTime;

    public CloudKitError(CloudBizError bizError, int subServerErrorCode, String errorMsg, long delayRetryTime) {
        // A null bizError throws NullPointerException here, since getCode is called on it.
        this.bizErrorCode = bizError.getCode();
        this.subServerErrorCode = subServerErrorCode;
        this.errorMsg = errorMsg;
        this.delayRetryTime = delayRetryTime;
    }

    public boolean isSuccess() {
        return bizErrorCode == CloudBizError.SUCCESS.getCode();
    }

    public int getBizErrorCode() {
        return bizErrorCode;
    }

    public int getSubServerErrorCode() {
        return subServerErrorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public long getDelayRetryTime() {
        return delayRetryTime;
    }

    @Override
    public String toString() {
        // delayRetryTime is left out of this text.
        return "CloudKitError{biz=" + bizErrorCode + ", sub=" + subServerErrorCode + ", msg=" + errorMsg + "}";
    }
}
