// Stand-in for the vendor network SDK's three-state switch: unset, on, off.
package com.heytap.common.bean

enum class BoolConfig { NONE, TRUE, FALSE }
