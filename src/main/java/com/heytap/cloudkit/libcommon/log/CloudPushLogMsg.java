/*
 * Wraps one CloudLogConfigMsg under content, which has a getter only.
 */
package com.heytap.cloudkit.libcommon.log;

import androidx.annotation.Keep;

@Keep
public class CloudPushLogMsg {

    private CloudLogConfigMsg content;

    public CloudLogConfigMsg getContent() {
        return content;
    }
}
