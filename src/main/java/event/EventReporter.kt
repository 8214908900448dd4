/*
 * Gives a reporter each call event along with its context, which looks up the call's tagged values
 * by class.
 */
package event

import com.heytap.common.Event

/** Hears the events of calls. */
interface EventReporter {
    fun report(event: Event, context: EventContext, vararg obj: Any?)
}

/** What an event's call carries (its request tags). */
interface EventContext {
    fun <T> get(type: Class<out T>): T?
}
