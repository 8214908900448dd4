// Stand-in for the vendor network SDK's log levels.
package com.heytap.common

enum class LogLevel { LEVEL_VERBOSE, LEVEL_DEBUG, LEVEL_NONE }
