/*
 * Plain holder for one IO route, kept from code shrinking so its public fields keep their names.
 */
package com.heytap.cloudkit.libcommon.netrequest.bean;

import androidx.annotation.Keep;

/** The IO route of a module and data type: its host and the OOS payload and data key headers. */
@Keep
public class CloudIORouteData {
    public String ioUrl;
    public String oosPayload;
    public String oosDek;
}
