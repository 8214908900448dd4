/*
 * Runtime-retained method marker; value defaults to true, so the bare annotation allows the call
 * before init.
 */
package com.heytap.cloudkit.libcommon.netrequest.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The call may be made before the cloud is initialised. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CloudNotInit {
    boolean value() default true;
}
