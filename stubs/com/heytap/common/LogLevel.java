// Stand-in for the network SDK's log level, most verbose first.
package com.heytap.common;

public enum LogLevel {
    LEVEL_VERBOSE,
    LEVEL_DEBUG,
    LEVEL_NONE
}
