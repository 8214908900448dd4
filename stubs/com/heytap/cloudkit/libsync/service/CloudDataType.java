// Stand-in for the cloud sync SDK's data type: the private (per account) and public clouds.
package com.heytap.cloudkit.libsync.service;

public enum CloudDataType {
    PRIVATE("private"),
    PUBLIC("public");

    private final String type;

    CloudDataType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /** The data type named by a URL path segment; null when unknown. */
    public static CloudDataType get(String type) {
        for (CloudDataType dataType : values()) {
            if (dataType.type.equals(type)) {
                return dataType;
            }
        }
        return null;
    }
}
