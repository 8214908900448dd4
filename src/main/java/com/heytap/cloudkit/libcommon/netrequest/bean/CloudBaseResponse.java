/*
 * Generic answer envelope filled from the server's reply; @Keep stops a code shrinker from
 * renaming or dropping its public fields.
 */
package com.heytap.cloudkit.libcommon.netrequest.bean;

import androidx.annotation.Keep;

/**
 * The cloud's answer envelope: business code, message, data, the magic value (mgc) handed out by
 * the server, and the delay before a retry for local denials.
 */
@Keep
public class CloudBaseResponse<T> {
    public int code;
    public String errmsg;
    public T data;
    public String mgc;
    public long delayRetryTime;

    @Override
    public String toString() {
        // mgc is left out of this text.
        return "CloudBaseResponse{code=" + code + ", errmsg='" + errmsg + "', data=" + data
                + ", delayRetryTime=" + delayRetryTime + '}';
    }
}
