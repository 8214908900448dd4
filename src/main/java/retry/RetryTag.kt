/*
 * The counters are atomic and the other state is volatile, so a tag shared by a call and its
 * follow-up requests can be read and updated from different threads. @JvmOverloads gives Java
 * constructors taking from none to all three switches.
 */
package retry

import com.heytap.common.bean.BoolConfig
import okhttp3.internal.connection.RealConnection
import java.util.concurrent.atomic.AtomicInteger

/**
 * A call's retry state, carried as a tag by the call's request and by every request made from it:
 * the IP of the current try, the last status code, the retry and 399-redirect counters, the
 * connection in use, and the call's own redirect and retry switches (NONE: the client's).
 */
class RetryTag @JvmOverloads constructor(
    private val followRedirects: BoolConfig = BoolConfig.NONE,
    private val followSslRedirects: BoolConfig = BoolConfig.NONE,
    private val retryOnConnectionFailure: BoolConfig = BoolConfig.NONE
) {
    private val retryCounter = RetryCount()
    private val redirectCounter = RetryCount()

    @Volatile
    private var retryIp = ""

    /**
     * Null until a status code has been set.
     */
    @Volatile
    private var code: Int? = null

    /**
     * Unlike RetryCount, a read-modify-write on this field is not atomic under concurrent updates.
     */
    @Volatile
    var retryCount = 0

    @Volatile
    var traceId: String? = null

    @Volatile
    var connection: RealConnection? = null

    fun retryIp() = retryIp

    fun setRetryIp(ip: String) {
        retryIp = ip
    }

    fun code() = code

    fun setCode(code: Int?) {
        this.code = code
    }

    fun retryCounter() = retryCounter

    fun redirectCounter() = redirectCounter

    fun followRedirects() = followRedirects

    fun followSslRedirects() = followSslRedirects

    fun retryOnConnectionFailure() = retryOnConnectionFailure
}

/**
 * A counter that several threads can bump without losing updates; negative deltas subtract, and
 * overflow wraps.
 */
class RetryCount {
    private val count = AtomicInteger()

    fun count(): Int = count.get()

    fun add(delta: Int) {
        count.addAndGet(delta)
    }
}
