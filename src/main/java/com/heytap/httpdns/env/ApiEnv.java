/*
 * The two HTTP-DNS service environments: release and test.
 */
package com.heytap.httpdns.env;

/** The HTTP-DNS service environment. */
public enum ApiEnv {
    RELEASE,
    TEST
}
