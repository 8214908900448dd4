package com.oplus.nearx.track.internal.utils

val logger get() = Logger.instance

val logW get() = Logger.instance
