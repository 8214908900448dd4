package app.di

import kotlin.reflect.KClass

object ServiceLocator {
    private val instances: HashMap<KClass<*>, Any> = hashMapOf()
    private val factories: HashMap<KClass<*>, () -> Any?> = hashMapOf()

    /**
     * 最核心的解析方法
     *
     * @param INSTANCE 服务的类型
     * @param clazz 想要获取服务的类的 Class 对象
     * @return 返回对应类型 [INSTANCE] 的服务实例，未注册时返回 null
     */
    @Suppress("UNCHECKED_CAST")
    fun <INSTANCE : Any> resolve(clazz: Class<INSTANCE>): INSTANCE? {
        // 1. 使用 KClass 作为唯一的 Key
        val key = clazz.kotlin

        // 2. 优先检查并返回已经存在的实例
        val existingInstance = instances[key]
        // A stored instance wins over a factory for the same key.
        if (existingInstance != null) return existingInstance as INSTANCE

        // 3. 如果没有已存在的实例，再检查并使用工厂来创建
        val factory = factories[key]
        if (factory != null) {
            // The result is not cached in instances, so each resolve calls the factory again; a
            // null result returns null.
            val newInstance = factory()
            return newInstance as INSTANCE?
        }

        // 4. 如果 instances 和 factories 里都找不到，说明这个服务没有被注册过，返回 null
        return null
    }

    /**
     * Exposes the live map, not a copy, so callers' writes change resolution.
     */
    fun getFactories(): HashMap<KClass<*>, () -> Any?> = factories
}
