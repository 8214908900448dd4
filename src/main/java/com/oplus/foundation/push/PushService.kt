/*
 * Overrides the push callback so each DataMessage, after the superclass handling, is wrapped as
 * SptDataMessage and dispatched through the shared PushAgent.
 */
package com.oplus.foundation.push

import android.content.Context
import com.heytap.msp.push.service.DataMessageCallbackService
import app.push.PushAgent
import app.push.SptDataMessage
import app.data.DataMessage

class PushService : DataMessageCallbackService() {
    override fun a(context: Context, dataMessage: DataMessage) {
        super.a(context, dataMessage)
        PushAgent.instance.dispatchMessage(SptDataMessage(dataMessage))
    }
}
