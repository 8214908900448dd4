package com.heytap.cloudkit.libcommon.netrequest.bean;

import androidx.annotation.Keep;

/** Body of the IO route call; module and data type travel in its path. */
@Keep
public class GetRouteAndSliceRuleRequest {
}
