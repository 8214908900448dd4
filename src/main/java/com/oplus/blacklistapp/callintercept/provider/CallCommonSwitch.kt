package com.oplus.blacklistapp.callintercept.provider

import androidx.annotation.Keep

/**
 * 设置保存
 */
@Keep
data class CallCommonSwitch(
    val isOpen: Boolean, // 是否打开
    val slotId: Int, // 卡槽id
    val type: String // 设置类型
)
