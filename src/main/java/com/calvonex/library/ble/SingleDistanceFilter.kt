/*
 * Decorates another BasicBeacons, keeping beacons whose distance is below the per-number limit in
 * distanceLimits.
 */
package com.calvonex.library.ble

import android.util.SparseArray

import com.skybeacon.sdk.locate.SKYBeacon

/**
 * @Description 单个信标最大距离过滤
 */

class SingleDistanceFilter(
    private var mBeacons: BasicBeacons,
    private val distanceLimits: SparseArray<Double>,
    private val isMinor: Boolean = false
) : BasicBeacons() {
    override fun filter(): List<SKYBeacon> {
        return mBeacons.filter().filter {
            val key = if (isMinor) it.minor else it.major
            // No limit, or a limit of 0.0, keeps only beacons with a negative distance.
            if (distanceLimits.get(key, 0.0) == 0.0) {
                it.distance < 0
            } else {
                it.distance < distanceLimits.get(key)
            }
        }
    }
}
