/*
 * Runtime-retained method marker; hostUrl has no default, so every use must name the target.
 */
package com.heytap.cloudkit.libcommon.netrequest.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The call goes to the scheme, host and port of hostUrl. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CloudReplaceHost {
    String hostUrl();
}
