package com.oplus.nearx.track.internal.remoteconfig

import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventBlackEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventRuleEntity

/**
 * RemoteConfig状态存储接口
 */
internal interface RemoteConfigState {
    /** 版本号 */
    fun getVersion(): Int

    /** config id */
    fun getConfigId(): String

    /**
     * TestDeviceChecker calls release() and then init(true) on the same instance, so an
     * implementation must support being reinitialised after release.
     */
    fun getUpdateTime(): Long
    fun getExpireTime(): Long

    /**事件规则 */
    fun getEventRules(): Map<String, EventRuleEntity>

    /** 事件优先级列表 */
    fun getEventPriorities(): List<Pair<String, Int>>

    /** 是否允许上报 */
    fun isReportEnabled(): Boolean

    /** 是否启用黑名单 */
    fun isBlacklistEnabled(): Boolean

    /** 记录最近一次请求时间 */
    fun getLastRequestTime(): Long

    /** 远程配置是否已经就绪 */
    fun isRemoteConfigReady(): Boolean

    /** 默认事件规则 */
    fun getDefaultEventRule(): Pair<String, Int>?

    /** 事件级别控制 */
    fun getEventBlacklist(): Map<String, EventBlackEntity>

    /** 更新事件级别 */
    fun updateEventLevel(eventId: String, newLevel: Int)

    fun getToken(): String

    /** 重试次数 */
    fun getRetryCount(): Int

    /** 清理缓存 */
    fun clearCache()

    /** 释放资源 */
    fun release()

    /** 初始化 */
    fun init(force: Boolean = false)
}
