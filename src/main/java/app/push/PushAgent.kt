/*
 * Registers the app for push through AnalyticsFacade and hands the resulting token, failures and
 * incoming messages to a set of PushListener objects. init must run before register or unregister,
 * because both read the lateinit context and keys. register builds a ResultCallback whose onNotice
 * drives onRegisterResult, which either stores the token or retries through
 * AnalyticsFacade.retryRequest until the limit is reached. The synchronized methods share the
 * listener set and the registration state.
 */
package app.push

import android.content.Context
import app.callback.ResultCallback
import app.sdk.facade.AnalyticsFacade
import kotlin.math.abs

class PushAgent {
    companion object {
        /**
         * Read only on the first register call, which passes it to AnalyticsFacade.setEnabled;
         * later changes do not reach the facade.
         */
        private var debug = false

        val instance:PushAgent = PushAgent()

        @JvmStatic
        fun setDebug(debug:Boolean) {
            Companion.debug = debug
        }
    }

    private lateinit var context: Context
    private lateinit var appKey: String
    private lateinit var appSecret: String
    /**
     * A value of -1 means failures are retried without limit.
     */
    private var maxReTryRegisterTimes: Int = 0

    private var reTryRegisterTimes = 0
    private var initialized = false
    private var registering = false
    private var registered = false
    private var callback: ResultCallback? = null
    private var token: String? = null
    private var lastRegisterTime = 0L
    private val listeners = hashSetOf<PushListener>()
    /**
     * While negative, register never restarts a registration that is already in progress.
     */
    private var registerTimeout:Long = -1

    @Synchronized
    private fun getListeners():List<PushListener> {
        return ArrayList(listeners)
    }

    @Synchronized
    fun addListener(listener:PushListener) {
        listeners.add(listener)
        // A listener added after registration gets the current token at once.
        token?.let { listener.onToken(it) }
    }

    fun init(context:Context, appKey:String, appSecret:String, maxReTryTimes:Int = 1) {
        this.context = context
        this.appKey = appKey
        this.appSecret = appSecret
        this.maxReTryRegisterTimes = maxReTryTimes
    }

    fun isRegistered():Boolean {
        return registered
    }

    private fun notifyRegisterFailed(code:Int, message:String) {
        getListeners().forEach { it.onFailure(code, message) }
    }

    @Synchronized
    private fun onRegisterResult(code:Int, message:String) {
        // Once unregister has cleared the callback, late results from the facade are dropped.
        if (callback == null) {
            PushLog.logDebug("PushAgent","onRegisterResult but callBack is null.message: " + message)
            return
        }
        if (code == 0) {
            registered = true
            registering = false
            token = message
            notifyRegistered(message)
            PushLog.logDebug("PushAgent","onRegister OK.message: " + message)
        }else {
            // The post-increment compares the old count. With a limit of 1, the first failure sees
            // 0 and retries, and the second sees 1 and reports failure to the listeners.
            if (maxReTryRegisterTimes != -1 && reTryRegisterTimes++ >= maxReTryRegisterTimes) {
                registering = false
                notifyRegisterFailed(code, message)
            }else {
                AnalyticsFacade.retryRequest()
            }
            PushLog.logDebug("PushAgent","onRegister Failed: " + code + ";reTryRegisterTimes: " + reTryRegisterTimes + ";maxReTryRegisterTimes: " + maxReTryRegisterTimes)
        }
    }

    private fun notifyRegistered(token:String) {
        getListeners().forEach { it.onToken(token) }
    }

    fun dispatchMessage(message:SptDataMessage) {
        if (message.content != null) {
            // The first listener that returns true consumes the message, and HashSet order decides
            // which listener is asked first. Messages with null content are ignored.
            for (listener in getListeners()) {
                if (listener.onMessage(message)) {
                    break
                }
            }
        }
    }

    @Synchronized
    fun register() {
        if (!initialized) {
            AnalyticsFacade.setEnabled(context, debug)
            initialized = true
        }
        val now = System.currentTimeMillis()
        PushLog.logDebug("PushAgent","register registered: " + registered + ";registering: " + registering + ";registerTimeout: " + registerTimeout + ";lastRegisterTime: " + lastRegisterTime)
        // A registration starts when the agent is not registered and either none is running or the
        // running one is older than a non-negative registerTimeout. abs keeps the age positive if
        // the clock moves backwards.
        if (!registered && (!registering || registerTimeout >= 0 && abs(now - lastRegisterTime) > registerTimeout)) {
            registering = true
            lastRegisterTime = now
            callback = object:ResultCallback {
                override fun onStateChanged(errDesc: Int) {
                    PushLog.logDebug("PushAgent","onUnRegister: " + if (errDesc == 0) "OK." else "Failed.")
                }

                override fun onMessage(errId: Int, state: String) {
                    PushLog.logDebug("PushAgent","onSetPushTime: $errId, $state")
                }

                override fun onProgress(errId: Int, state: Int) {
                    PushLog.logDebug("PushAgent","onGetNotificationStatus: $errId, $state")
                }

                override fun onCount(errId: Int, state: Int) {
                    PushLog.logDebug("PushAgent","onGetPushStatus: $errId, $state")
                }

                // Only onNotice changes registration state; the other callbacks only log.
                override fun onNotice(code: Int, message: String) {
                    onRegisterResult(code, message)
                }

                override fun onError(code:Int, message:String) {
                    PushLog.logDebug("PushAgent", "onError: $code, $message")
                }
            }
            PushLog.logDebug("PushAgent","start register")
            reTryRegister()
        }
        PushLog.logDebug("PushAgent","register done")
    }

    private fun reTryRegister() {
        // Each new register resets the count that onRegisterResult increments.
        reTryRegisterTimes = 0
        AnalyticsFacade.requestWithoutData(context, appKey, appSecret, callback)
    }

    @Synchronized
    fun removeListener(listener: PushListener) {
        listeners.remove(listener)
    }

    @Synchronized
    fun unregister(clearListeners: Boolean = false) {
        if (clearListeners) {
            listeners.clear()
        }
        // The unregister request goes out only when no listener remains, unless clearListeners
        // empties the set first.
        if (listeners.isEmpty()) {
            val c = callback
            if (c != null) {
                AnalyticsFacade.requestWithExtras(context, appKey, appSecret, null, c)
                // Resetting this state lets a later register start a new registration.
                registered = false
                registering = false
                token = null
                callback = null
            }
        }
    }
}
