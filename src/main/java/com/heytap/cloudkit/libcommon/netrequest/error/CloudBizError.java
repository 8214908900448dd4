/*
 * Error kinds with fixed int codes 0 to 3; CloudKitError stores the code rather than the enum.
 */
package com.heytap.cloudkit.libcommon.netrequest.error;

/** The kinds of cloud errors: the request failed at the server, the network failed, nobody is signed in. */
public enum CloudBizError {
    SUCCESS(0),
    FAIL(1),
    NETWORK(2),
    NO_LOGIN(3);

    private final int code;

    CloudBizError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
