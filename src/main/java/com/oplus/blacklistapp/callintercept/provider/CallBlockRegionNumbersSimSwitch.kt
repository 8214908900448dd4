package com.oplus.blacklistapp.callintercept.provider

import java.util.HashSet

import androidx.annotation.Keep

/**
 * 设置保存
 */
@Keep
data class CallBlockRegionNumbersSimSwitch(
    val isOpen: Boolean, // 标记设置是否打开
    val slotId: Int, // 卡槽id
    val type: String, // 设置类型
    val areaList: HashSet<Long>?
)
