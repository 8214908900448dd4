package com.heytap.cloudkit.libcommon.netrequest.bean;

import androidx.annotation.Keep;

/** Body of the init call; the device and app travel in the CLOUD-KIT headers. */
@Keep
public class CloudInitRequest {
}
