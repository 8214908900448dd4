/*
 * Implements ThrowableHelper with the JDK's own Throwable.addSuppressed on the cause.
 */
package platform

import app.internal.util.ThrowableHelper

/** The JDK has Throwable.addSuppressed: call it directly. */
class DefaultThrowableHelper : ThrowableHelper() {
    override fun addSuppressed(cause: Throwable, exception: Throwable) = cause.addSuppressed(exception)
}
