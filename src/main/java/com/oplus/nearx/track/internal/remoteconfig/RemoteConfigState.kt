package com.oplus.nearx.track.internal.remoteconfig

import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventBlackEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventRuleEntity

/**
 * RemoteConfig状态存储接口
 */
internal interface RemoteConfigState {
    /** 版本号 */
    val version: Int

    /** config id */
    val configId: String

    /**
     * TestDeviceChecker calls release() and then init(true) on the same instance, so an
     * implementation must support being reinitialised after release.
     */
    val updateTime: Long
    val expireTime: Long

    /**事件规则 */
    val eventRules: Map<String, EventRuleEntity>

    /** 事件优先级列表 */
    val eventPriorities: List<Pair<String, Int>>

    /** 是否允许上报 */
    val isReportEnabled: Boolean

    /** 是否启用黑名单 */
    val isBlacklistEnabled: Boolean

    /** 记录最近一次请求时间 */
    val lastRequestTime: Long

    /** 远程配置是否已经就绪 */
    val isRemoteConfigReady: Boolean

    /** 默认事件规则 */
    val defaultEventRule: Pair<String, Int>

    /** 事件级别控制 */
    val eventBlacklist: Map<String, EventBlackEntity>

    /** 更新事件级别 */
    fun updateEventLevel(eventId: String, newLevel: Int)

    val token: String

    /** 重试次数 */
    val retryCount: Int

    /** 清理缓存 */
    fun clearCache()

    /** 释放资源 */
    fun release()

    /** 初始化 */
    fun init(force: Boolean = false)
}
