/*
 * Holds one shared ThrowableHelper, exposed to Java as a static field.
 */
@file:JvmName("ThrowableHelperHolder")

package app.internal.util

import platform.DefaultThrowableHelper

@JvmField
val defaultHelper: ThrowableHelper = DefaultThrowableHelper()
