/*
 * Declares the contract for the tracking settings that remote config drives. These cover upload
 * hosts, interval and count thresholds, flush and balance switches, event rules, the event
 * blacklist and per-product versions. The lifecycle methods init, checkUpdate and release manage
 * the state. TestDeviceChecker reloads it by calling release and then init(true).
 */
package com.oplus.nearx.track.internal.remoteconfig

import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventBlackEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventRuleEntity

/**
 * RemoteConfig状态存储接口
 */
internal interface RemoteConfigState {
    /** 哈希上报的条数阈值 */
    fun getHashUploadIntervalCount(): Int

    /** 业务数据上报域名 */
    fun getBizUploadHost(): String

    /** 定时上报的间隔 */
    fun getUploadIntervalTime(): Long
    fun getBalanceHeadSwitch(): Long

    /**事件规则 */
    fun getEventRules(): Map<String, EventRuleEntity>

    /** 各云控产品的版本 */
    fun getProductVersions(): List<Pair<String, Int>>

    /** 是否关闭联网时的上报 */
    fun getDisableNetConnectedFlush(): Boolean

    /** 是否启用计数 */
    fun getBalanceSwitch(): Boolean

    /** 哈希上报的间隔 */
    fun getHashUploadIntervalTime(): Long

    /** 是否允许立即上报 */
    fun getEnableFlush(): Boolean

    /** 应用配置的产品版本 */
    fun getAppConfigProductVersion(): Pair<String, Int>?

    /** 事件黑名单 */
    fun getEventBlacklist(): Map<String, EventBlackEntity>

    /** 更新产品版本 */
    fun notifyUpdate(productId: String, dynamicProductVersion: Int)

    /** 技术数据上报域名 */
    fun getTechUploadHost(): String

    /** 定时上报的条数阈值 */
    fun getUploadIntervalCount(): Int

    /** 检查云控更新 */
    fun checkUpdate()

    /** 释放资源 */
    fun release()

    /**
     * isTestDevice defaults to false. Passing true asks for test-mode setup, as TestDeviceChecker
     * does right after release.
     */
    fun init(isTestDevice: Boolean = false)
}
