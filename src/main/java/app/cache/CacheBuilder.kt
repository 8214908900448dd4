/*
 * Chainable builder over CacheReader that takes a key and a Boolean condition.
 */
package app.cache

interface CacheBuilder<T> : CacheReader<T>{

    fun withKey(key: String): CacheBuilder<T>

    fun setCondition(condition: () -> Boolean): CacheBuilder<T>
}
