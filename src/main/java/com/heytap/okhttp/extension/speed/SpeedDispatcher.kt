/*
 * Checks speed-limit settings and forwards them to a SpeedManager and the SpeedDetector built
 * here. Percentage setters store the fraction and reset the upper bound to 0. The one-argument
 * form copies the detector's last measured rate, while the two-argument form sets that rate
 * explicitly. Upper-bound setters store the bound and reset the fraction to 1.0, so a percent and
 * a bound replace each other. enableSpeedLimit only stores a flag that its getter reads back.
 */
package com.heytap.okhttp.extension.speed

import com.heytap.common.iinterface.SpeedListener
import java.util.concurrent.TimeUnit

internal class SpeedDispatcher(
    internal val speedManager: SpeedManager
) {
    private var enableSpeedLimit = false

    /**
     * Starts with no listener and a 1 ms interval; registration replaces the interval.
     */
    val speedDetector = SpeedDetector(null, 1, speedManager)

    fun enableSpeedLimit(enable: Boolean) {
        enableSpeedLimit = enable
    }

    fun registerSpeedListener(
        listener: SpeedListener,
        sampleRatio: Int,
        timeUnit: TimeUnit
    ): Boolean {
        return if (sampleRatio <= 0) {
            throw IllegalArgumentException("sample ratio must larger than 0")
        } else {
            // The period is converted to milliseconds, so 2 SECONDS gives 2000. A period under 1
            // ms truncates to 0, which the detector rejects by returning false.
            speedDetector.registerListener(listener, TimeUnit.MILLISECONDS.convert(sampleRatio.toLong(), timeUnit))
        }
    }

    fun setDownSpeedLimit(percent: Double) {
        // Accepts percentages above 0 up to and including 1: 0.5 passes, while 0 and 1.5 throw.
        if (!(percent <= 0.0) && !(percent > 1.0)) {
            speedManager.setDownPercent(percent)
            speedManager.setDownUpperBound(0)
            speedDetector.syncDownSpeedLimit()
        } else {
            throw IllegalArgumentException("Percentage must be between 0~1")
        }
    }

    fun setDownSpeedLimit(percent: Double, speedLimit: Long) {
        if (!(percent <= 0.0) && !(percent > 1.0)) {
            speedManager.setDownPercent(percent)
            speedManager.setDownUpperBound(0)
            speedDetector.setDownSpeedLimit(speedLimit)
        } else {
            throw IllegalArgumentException("Percentage must be between 0~1")
        }
    }

    fun setDownSpeedLowerBound(speed: Long) {
        if (speed <= 0) {
            throw IllegalArgumentException("speed must be lager than 0")
        } else {
            speedManager.setDownLowerBound(speed)
        }
    }

    fun setDownSpeedUpperBound(speed: Long) {
        // Unlike the lower bound, an upper bound of 0 is allowed here.
        if (speed < 0) {
            throw IllegalArgumentException("speed must be lager than 0")
        } else {
            speedManager.setDownUpperBound(speed)
            speedManager.setDownPercent(1.0)
        }
    }

    fun setUpSpeedLimit(percent: Double) {
        if (!(percent <= 0.0) && !(percent > 1.0)) {
            speedManager.setUpPercent(percent)
            speedManager.setUpUpperBound(0)
            speedDetector.syncUpSpeedLimit()
        } else {
            throw IllegalArgumentException("Percentage must be between 0~1")
        }
    }

    fun setUpSpeedLimit(percent: Double, speedLimit: Long) {
        if (!(percent <= 0.0) && !(percent > 1.0)) {
            speedManager.setUpPercent(percent)
            speedManager.setUpUpperBound(0)
            speedDetector.setUpSpeedLimit(speedLimit)
        } else {
            throw IllegalArgumentException("Percentage must be between 0~1")
        }
    }

    fun setUpSpeedLowerBound(speed: Long) {
        if (speed <= 0) {
            throw IllegalArgumentException("speed must be lager than 0")
        } else {
            speedManager.setUpLowerBound(speed)
        }
    }

    fun setUpSpeedUpperBound(speed: Long) {
        if (speed < 0) {
            throw IllegalArgumentException("speed must be lager than 0")
        } else {
            speedManager.setUpUpperBound(speed)
            speedManager.setUpPercent(1.0)
        }
    }

    fun unregisterSpeedListener() {
        speedDetector.unregisterListener()
    }

    fun enableSpeedLimit(): Boolean {
        return enableSpeedLimit
    }
}
