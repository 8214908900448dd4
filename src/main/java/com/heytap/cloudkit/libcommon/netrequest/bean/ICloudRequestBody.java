/*
 * Lets a signing step make a body write only its first bytes instead of the whole content.
 */
package com.heytap.cloudkit.libcommon.netrequest.bean;

/** A request body that can write only its head, for the signature's body digest. */
public interface ICloudRequestBody {
    void setWriteForHead(boolean writeForHead);

    void setWriteLengthForHead(int length);
}
