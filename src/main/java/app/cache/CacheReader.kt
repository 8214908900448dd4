package app.cache

/** Something cached lists of [T] are read from. */
interface CacheReader<T>
