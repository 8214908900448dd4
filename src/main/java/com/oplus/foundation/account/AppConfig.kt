package com.oplus.foundation.account

abstract class AppConfig(
    val appCode: String,

    /*
    * The uc server host name.
    * */
    val appHost: String,

    /*
    * The uc server secret key.
    * */
    val appSecret: String,

    val testEnv: Boolean
) {

    /**
     * Subclasses decide this; the constructor values are fixed once created.
     */
    abstract fun isOnline(): Boolean

    fun isTestEnv(): Boolean = testEnv
}
