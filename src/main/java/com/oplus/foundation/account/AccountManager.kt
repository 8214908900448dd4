/*
 * Wraps the account SDK in one shared instance: configure stores the context and AppConfig, and
 * the first account lookup runs initAccountSDK once to pick the release or test environment.
 * Because that setup runs only once and keeps whatever appContext held at the time, configure has
 * to be called before any lookup. Lookups block the caller on a CountDownLatch until the SDK
 * callback delivers a SignInAccount or 20 seconds pass. checkAccountState compares the hashed user
 * id kept by AccountStore with the current account and tells each registered AccountStateListener
 * whether the user is new, the same, changed or logged out. getDevicesCount posts a signed request
 * to the configured host and caches the device count for two minutes.
 */
package com.oplus.foundation.account

import android.content.Context
import android.text.TextUtils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner

import com.heytap.usercenter.accountsdk.AccountAgent
import com.heytap.usercenter.accountsdk.AccountAgentClient
import com.heytap.usercenter.accountsdk.AccountSDKConfig
import com.heytap.usercenter.accountsdk.http.AccountNameTask
import com.heytap.usercenter.accountsdk.model.BasicUserInfo
import com.heytap.usercenter.accountsdk.model.SignInAccount

import extension.AccountExtension

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

import org.json.JSONArray
import org.json.JSONObject

class AccountManager private constructor() {

    companion object {
        private const val TAG = "BlacklistAccountManager"
        /**
         * Created eagerly when the companion is first touched; the private constructor keeps this
         * the only instance.
         */
        val instance = AccountManager()
    }

    private var appContext: Context? = null
    /**
     * When set, it takes priority over appContext for reading and writing the stored user id, so
     * that id lives in device-protected storage that can be read before the user unlocks the
     * device.
     */
    private var deviceProtectedContext: Context? = null
    private var accountConfig: AppConfig? = null
    /**
     * Read by the SDK through isShowAcPage. refreshAccountWithCallback sets it and clears it again
     * when its request finishes.
     */
    private var showLoginPage = false
    private var configured = false
    private var sdkInitialized = false
    private val listeners = ArrayList<AccountStateListener>()
    /**
     * A start value of 0 means the first getDevicesCount call always goes to the server.
     */
    private var lastQueryTime = 0L
    private var lastDeviceCount = 0

    /**
     * Guarded by the same monitor as notifyListeners. Duplicates are not filtered, so a listener
     * added twice is notified twice.
     */
    @Synchronized
    fun addAccountStateListener(listener: AccountStateListener) {
        listeners.add(listener)
    }
    /**
     * Get the account, notify listeners of its state and return the SignInAccount.
     */
    fun checkAccountState(refresh: Boolean = false): SignInAccount? {
        initAccountSDK()
        if (appContext == null) {
            AccountLog.error(TAG, "checkAccountState bug applicationContext is null")
            return null
        }
        AccountLog.debug(TAG, "checkAccountState: getAccount start refresh = $refresh")
        val account = if (refresh) {
            refreshAccount()
        } else {
            fetchSignInAccount()
        }
        AccountLog.debug(TAG, "checkAccountState: getAccount account = $account")
        AccountLog.debug(TAG, "checkAccountState: account login: " + account?.isLogin)
        if (account != null) {
            if (account.isLogin) {
                checkLoginAccount(account)
            } else {
                notifyLoggedOut(false)
            }
        }
        return account
    }

    /**
     * AccountStore stores the MD5 hex of the id, so the current id is hashed the same way before
     * comparing. A blank id maps to "", just as putHashedValue stores it.
     */
    private fun checkLoginAccount(account: SignInAccount) {
        val context = getEffectiveContext() ?: return

        // Compare the stored user id hash with the current account's
        val old = AccountStore.getUserId(context)
        AccountLog.debug(TAG, "checkLoginAccount: old userid = $old")
        val uid = account.userInfo.ssoid
        // An empty stored value means no id was ever saved or notifyLoggedOut cleared it, so any
        // logged-in account counts as a new user.
        if (TextUtils.isEmpty(old)) {
            AccountStore.saveUserId(context, uid)
            notifyListeners(AccountStateListener.LoggedInNewUser(account))
        } else {
            val current = if (uid.isBlank()) "" else AccountStore.md5Hex(uid.toByteArray())
            AccountLog.debug(TAG, "checkLoginAccount: current userid = $current")
            if (old == current) { // Same user
                notifyListeners(AccountStateListener.LoggedInSameUser(account))
            } else { // Different user, store the new id
                AccountStore.saveUserId(context, uid)
                notifyListeners(AccountStateListener.UserChanged(account))
            }
        }
    }

    /**
     * Only the first logout after a stored id clears that id and reports LoggedOutRefresh with the
     * given flag. Later calls find the value empty and report a plain LoggedOut.
     */
    @Synchronized
    internal fun notifyLoggedOut(refresh: Boolean) {
        val context = getEffectiveContext() ?: return
        if (TextUtils.isEmpty(AccountStore.getUserId(context))) {
            notifyListeners(AccountStateListener.LoggedOut())
        } else {
            AccountStore.clearUserId(context)
            notifyListeners(AccountStateListener.LoggedOutRefresh(refresh))
        }
    }

    /**
     * Joins params as "k1=v1&k2=v2", appends body and then secret with no separator, and hashes
     * the result. For example, null params, body "{}" and secret "s" give sha256Hex("{}s").
     */
    private fun signParams(params: Map<String, String>?, body: String, secret: String): String {
        val stringBuilder = StringBuilder()
        if (params != null) {
            for ((key, value) in params) {
                if (stringBuilder.isNotEmpty()) {
                    stringBuilder.append("&")
                }
                stringBuilder.append(key).append("=").append(value)
            }
        }
        stringBuilder.append(body).append(secret)
        return AccountStore.sha256Hex(stringBuilder.toString())
    }

    /**
     * Returns -1 if the server gives nothing, and lastQueryTime is left alone so the next call
     * queries again. Within the 2-minute window the token and deviceId arguments are ignored.
     * Example: a query at t=0 returning "[{},{}]" gives 2, a call at t=90 s returns 2 without a
     * request, and one at t=121 s queries again.
     */
    fun getDevicesCount(token: String, deviceId: String): Int {
        /*
        * If the last query count is still valid, it will be reused.
        * The validity period is 2 minutes.
        * */
        val time = System.currentTimeMillis()
        AccountLog.debug(TAG, "getDevicesCount time: $time")
        if (time - lastQueryTime > 2 * 60 * 1000) {
            val data = queryDevicesFromServer(token, deviceId, true)
            if (!data.isNullOrEmpty()) {
                // The timestamp is set before parsing, so the -1 from unparsable data is also
                // cached for the full window.
                lastQueryTime = System.currentTimeMillis()
                runCatching {
                    val infos = JSONArray(data)
                    lastDeviceCount = infos.length()
                    AccountLog.debug(TAG, "getDevicesCount get lastDeviceCount: $lastDeviceCount")
                }.onFailure {
                    lastDeviceCount = -1
                    AccountLog.error(TAG, "getDevicesCount error: $it")
                }
            } else {
                return -1
            }
        } else {
            AccountLog.error(TAG, "getDevicesCount use lastDeviceCount: $lastDeviceCount")
        }
        return lastDeviceCount
    }

    /**
     * Get the SignInAccount to call the interface in the account SDK.
     */
    fun fetchSignInAccount(): SignInAccount? {
        initAccountSDK()

        if (accountConfig != null) {
            val accountCountDownLatch = CountDownLatch(1)
            val accountList = ArrayList<SignInAccount>(1)
            AccountAgent.getSignInAccount(
                appContext, accountConfig!!.appCode,
                object : AccountNameTask.onReqAccountCallback<SignInAccount> {
                    override fun onReqFinish(signInAccount: SignInAccount?) {
                        try {
                            if (signInAccount != null) {
                                accountList.add(signInAccount)
                            } else {
                                accountList.add(SignInAccount())
                            }
                        } finally {
                            // Counting down in finally releases the waiting thread even if adding
                            // to the list throws.
                            accountCountDownLatch.countDown()
                        }
                    }

                    override fun onReqStart() {}

                    override fun onReqLoading() {}
                })
            // The await result is ignored. On timeout the list is still empty and the method falls
            // through to null.
            accountCountDownLatch.await(20_000, TimeUnit.MILLISECONDS)
            if (accountList.size > 0) {
                return accountList[0]
            }
        }
        return null
    }

    /**
     * Get the AccountEntity to call the interface in the account SDK.
     */
    fun getSimpleAccount(): SignInAccount {
        initAccountSDK()
        if (accountConfig == null) {
            return SignInAccount()
        }
        val getResult = kotlin.runCatching {
            AccountAgent.getAccountEntity(appContext, accountConfig!!.appCode)
        }
        val accountEntity = getResult.getOrNull()
        AccountLog.debug(TAG, "getAccount: $accountEntity")
        if (accountEntity != null) {
            val simpleSignInAccount = SignInAccount()
            simpleSignInAccount.isLogin = accountEntity.authToken != null
            simpleSignInAccount.token = accountEntity.authToken
            simpleSignInAccount.deviceId = accountEntity.deviceId
            val basicUserInfo = BasicUserInfo()
            simpleSignInAccount.userInfo = basicUserInfo
            basicUserInfo.accountName = accountEntity.accountName
            @Suppress("DEPRECATION")
            basicUserInfo.ssoid = accountEntity.ssoid
            return simpleSignInAccount
        } else {
            AccountLog.debug(TAG, "getSimpleAccount: accountEntity is null")
        }
        return SignInAccount()
    }

    private fun getEffectiveContext(): Context? {
        return deviceProtectedContext ?: appContext
    }

    /**
     * Initializing the environment of the account SDK in the method it is the formal environment
     * or the test environment
     */
    @Synchronized
    private fun initAccountSDK() {
        if (sdkInitialized) {
            return
        }
        AccountLog.debug(TAG, "initAccountSDK initAccountSDK")
        var env = AccountSDKConfig.ENV.ENV_RELEASE
        if (accountConfig != null && accountConfig!!.isTestEnv()) {
            env = AccountSDKConfig.ENV.ENV_TEST_1
        }
        AccountAgentClient.get()
            .init(
                AccountSDKConfig.Builder()
                    .context(appContext)
                    .env(env) // Set SDK environment
                    .extension(object : AccountExtension {
                        // Reports the app as foreground when the process lifecycle is STARTED or
                        // RESUMED.
                        override fun isForeground(): Boolean {
                            return ProcessLifecycleOwner.get().lifecycle.currentState
                                .isAtLeast(Lifecycle.State.STARTED)
                        }

                        override fun isShowAcPage(): Boolean {
                            AccountLog.debug(TAG, "isShowAcPage: allow = $showLoginPage")
                            return showLoginPage
                        }
                    })
                    .create()
            )
        sdkInitialized = true
    }

    /**
     * Works only once: later calls are ignored even if their arguments differ.
     */
    @Synchronized
    fun configure(
        context: Context,
        config: AppConfig,
        createDeviceProContext: Boolean
    ) {
        if (configured) {
            return
        }
        this.appContext = context
        if (createDeviceProContext) {
            this.deviceProtectedContext = appContext!!.createDeviceProtectedStorageContext()
        }
        this.accountConfig = config
        configured = true
    }

    /**
     * Checks the config only and does not initialize the SDK.
     */
    fun isConfigValid(): Boolean {
        return accountConfig != null && accountConfig!!.isOnline()
    }


    /**
     * Sends {token, deviceId} as JSON and signs that same JSON string with appSecret. The
     * timestamp header is not part of the signature. It returns the "data" string only for an HTTP
     * success whose code is 200 and whose data is non-empty, and null otherwise.
     */
    private fun queryDevicesFromServer(
        token: String,
        deviceId: String,
        needCheckToken: Boolean
    ): String? {
        AccountLog.debug(TAG, "queryDevicesFromServer needCheckToken: $needCheckToken")
        if (accountConfig != null) {
            val okHttpClient = OkHttpClient()
            val json = JSONObject()
            json.put("token", token)
            json.put("deviceId", deviceId)
            val body = RequestBody.create(
                "application/json; charset&\uff0361;utf-8".toMediaTypeOrNull(),
                json.toString()
            )
            val builder: Request.Builder = Request.Builder()
                .url("https://" + accountConfig!!.appHost + "/api/heyTap/query-online-devices")
                .addHeader("token", token)
                .addHeader("deviceId", deviceId)
            val request = builder.addHeader("sign", signParams(null, json.toString(), accountConfig!!.appSecret))
                .addHeader("timestamp", System.currentTimeMillis().toString())
                .post(body)
                .build()

            // The returns inside this inline lambda leave queryDevicesFromServer directly. Network
            // errors or a missing "code" field end up in getResult, get logged, and lead to null.
            val getResult = kotlin.runCatching {
                val response = okHttpClient.newCall(request).execute()
                val message = response.body?.string()
                AccountLog.debug(TAG, "queryDevicesFromServer doPostSync isSuccessful: " + response.isSuccessful)
                if (response.isSuccessful) {
                    val data = JSONObject(message)
                    val code = data.getInt("code")
                    AccountLog.debug(TAG, "queryDevicesFromServer doPostSync code: $code")
                    if (code == 200) {
                        val deviceInfo = data.getString("data")
                        if (!TextUtils.isEmpty(deviceInfo))  {
                            return deviceInfo
                        } else {
                            AccountLog.debug(TAG, "queryDevicesFromServer isEmpty: $message")
                        }
                    } else if (code == 3040 && needCheckToken) {
                        val account = refreshAccount()
                        if (account != null) {
                            return queryDevicesFromServer(account.token, account.deviceId, false)
                        }
                    } else {
                        AccountLog.debug(TAG, "queryDevicesFromServer failed message: $message")
                    }
                }
            }
            getResult.exceptionOrNull()?.let { AccountLog.error(TAG, "queryDevicesFromServer error: $it") }
        }
        return null
    }

    private fun refreshAccount(): SignInAccount? {
        // The monitor is held while waiting up to 20 s. During that time other synchronized
        // members such as configure, addAccountStateListener and notifyLoggedOut wait.
        synchronized(this) {
            initAccountSDK()
            if (accountConfig != null) {
                val accountCountDownLatch = CountDownLatch(1)
                val accountList = ArrayList<SignInAccount>(1)
                AccountLog.debug(TAG,"start refreshAccount")
                AccountAgent.reqSignInAccount(
                    appContext, accountConfig!!.appCode,
                    object : AccountNameTask.onReqAccountCallback<SignInAccount> {
                        override fun onReqFinish(signInAccount: SignInAccount?) {
                            AccountLog.debug(TAG, "refreshAccount onReqFinish signInAccount = $signInAccount")
                            try {
                                if (signInAccount != null) {
                                    accountList.add(signInAccount)
                                } else {
                                    accountList.add(SignInAccount())
                                }
                            } finally {
                                accountCountDownLatch.countDown()
                            }
                        }

                        override fun onReqStart() {
                            AccountLog.debug(TAG,"refreshAccount onReqStart")
                        }

                        override fun onReqLoading() {
                            AccountLog.debug(TAG,"refreshAccount onReqLoading")
                        }
                    })
                accountCountDownLatch.await(20_000, TimeUnit.MILLISECONDS)
                AccountLog.debug(TAG, "refreshAccount accountList size = ${accountList.size}")
                if (accountList.size > 0) {
                    return accountList[0]
                }
            }
            return null
        }
    }

    /**
     * Asynchronous: it returns at once and the callback receives the SDK result, which may be
     * null. Without a config the callback is never called.
     */
    fun refreshAccountWithCallback(callback: AccountListener, show: Boolean) {
        initAccountSDK()
        if (accountConfig != null) {
            AccountLog.debug(TAG, "refreshAccount showLoginPage = $show")
            showLoginPage = show
            AccountAgent.reqSignInAccount(
                appContext, accountConfig!!.appCode,
                object : AccountNameTask.onReqAccountCallback<SignInAccount> {
                    override fun onReqFinish(signInAccount: SignInAccount?) {
                        showLoginPage = false
                        callback.onAccountResult(signInAccount)
                    }

                    override fun onReqStart() {}

                    override fun onReqLoading() {}
                })
        }
    }

    /**
     * Listeners run on the calling thread in registration order while the monitor is held.
     */
    @Synchronized
    private fun notifyListeners(state: AccountStateListener.AccountState) {
        for (listener in listeners) {
            listener.onAccountStateChanged(state)
        }
    }
}
