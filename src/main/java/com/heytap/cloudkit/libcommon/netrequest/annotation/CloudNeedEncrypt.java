/*
 * Runtime-retained method marker; leaving out version selects the envelope named "v1".
 */
package com.heytap.cloudkit.libcommon.netrequest.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The request body goes out encrypted and the answer comes back encrypted; version names the envelope. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CloudNeedEncrypt {
    String version() default "v1";
}
