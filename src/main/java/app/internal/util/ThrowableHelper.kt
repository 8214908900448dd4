package app.internal.util

import random.DefaultRandom
import java.lang.reflect.Method
import kotlin.random.Random

/**
 * Platform-dependent operations: suppressed exceptions and random creation.
 */
public open class ThrowableHelper {

    public object SuppressionMethods {
        /**
         * Looked up once by reflection; null when this platform's Throwable has no matching
         * addSuppressed.
         */
        @JvmField
        public val addSuppressedMethod: Method? =
            Throwable::class.java.methods.firstOrNull { method ->
                method.name == "addSuppressed" && method.parameterTypes.last() == Throwable::class.java
            }


        @JvmField
        public val getSuppressedMethod: Method? =
            Throwable::class.java.methods.firstOrNull { it.name == "getSuppressed" }
    }



    /**
     * Adds [exception] to the suppressed exceptions of [cause] when the platform provides
     * an `addSuppressed` method.
     */
    public open fun addSuppressed(cause: Throwable, exception: Throwable) {
        val addSuppressedMethod = SuppressionMethods.addSuppressedMethod
        // Without the method, exception is not attached and no error is raised.
        if (addSuppressedMethod != null) {
            addSuppressedMethod.invoke(cause, exception)
        }
    }

    public open fun createRandom(): Random {
        return DefaultRandom()
    }
}
