// Stand-in for the vendor cloud-config SDK's observable of config values.
package com.heytap.nearx.cloudconfig.observable

class Observable<T> internal constructor(
    private val source: (Scheduler?, (T) -> Unit, (Throwable) -> Unit) -> a_2,
    private val scheduler: Scheduler? = null
) {
    /** Delivers on the scheduler's thread. */
    fun m(scheduler: Scheduler) = Observable(source, scheduler)

    /** Subscribes: the current value first, then each new one. */
    fun k(onNext: (T) -> Unit, onError: (Throwable) -> Unit): a_2 = source(scheduler, onNext, onError)

    fun subscribe(onNext: (T) -> Unit): a_2 = k(onNext) {}

    fun g(scheduler: Scheduler) = m(scheduler)

    fun j(onNext: (T) -> Unit): a_2 = subscribe(onNext)
}
