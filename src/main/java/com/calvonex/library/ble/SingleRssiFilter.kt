/*
 * Decorates another BasicBeacons, keeping beacons whose rssi exceeds the per-number limit in
 * rssiLimits.
 */
package com.calvonex.library.ble

import android.util.SparseArray

import com.skybeacon.sdk.locate.SKYBeacon

/**
 * @Description 单个信标信号过滤
 */

class SingleRssiFilter(
    private var mBeacons: BasicBeacons,
    private val rssiLimits: SparseArray<Int>,
    private val isMinor: Boolean = false
) : BasicBeacons() {
    override fun filter(): List<SKYBeacon> {
        return mBeacons.filter().filter {
            val key = if (isMinor) it.minor else it.major
            // No limit or a zero limit keeps only positive rssi; a limit of -70 passes -65 and
            // drops -75.
            if (rssiLimits.get(key, 0) == 0) {
                it.rssi > 0
            } else {
                it.rssi > rssiLimits.get(key)
            }
        }
    }
}
