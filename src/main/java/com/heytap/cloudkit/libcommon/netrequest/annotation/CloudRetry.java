/*
 * Runtime-retained method marker whose three members have no defaults, so each use must give the
 * failure types, the retry cap and the interval.
 */
package com.heytap.cloudkit.libcommon.netrequest.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Retries the call on the failure types listed ("1": network errors). */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CloudRetry {
    String[] retryTypes();

    int maxRetryCount();

    long retryInterval();
}
