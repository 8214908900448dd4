/*
 * Names the two data kinds by the integer codes that events and tables store.
 */
package com.oplus.nearx.track.internal.common

/** Business events go to the biz host and are counted for balance; technical ones go to the tech host. */
enum class DataType(val value: Int) {
    BIZ(1),
    TECH(2)
}
