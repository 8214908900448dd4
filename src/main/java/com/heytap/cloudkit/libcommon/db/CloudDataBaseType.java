/*
 * Picks a database in getDatabase; PUBLIC is the only type.
 */
package com.heytap.cloudkit.libcommon.db;

/** Which of the cloud layer's databases. */
public enum CloudDataBaseType {
    PUBLIC
}
