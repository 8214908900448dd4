/*
 * Runtime-retained method marker; value defaults to true, so a bare @CloudForceAllow turns the
 * bypass on.
 */
package com.heytap.cloudkit.libcommon.netrequest.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The call goes out even inside the server's deny or rate-limit windows. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CloudForceAllow {
    boolean value() default true;
}
