package com.oplus.blacklistapp.callintercept.provider

import java.util.ArrayList

import androidx.annotation.Keep

// 拦截设置

/**
 * 设置保存
 */
@Keep
data class CallBlockRegionNumbersSettings(
    val isSupport: Boolean, // 是否支持
    val simCardSettings: List<CallBlockRegionNumbersSimSwitch> = ArrayList<CallBlockRegionNumbersSimSwitch>()
)
