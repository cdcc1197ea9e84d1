/*
 * Decorates another BasicBeacons, keeping only beacons whose major, or minor when isMinor is set,
 * lies strictly between min and max.
 */
package com.calvonex.library.ble

import com.skybeacon.sdk.locate.SKYBeacon

/**
 * @Description 信标编号范围过滤
 */

class RangeFilter(
    private var mBeacons: BasicBeacons,
    private val max: Int,
    private val min: Int,
    private val isMinor: Boolean = false
) : BasicBeacons() {
    override fun filter(): List<SKYBeacon> {
        return mBeacons.filter().filter {
            if (isMinor) {
                // Bounds are exclusive: min 10 and max 15 keep 11 through 14.
                min + 1 <= it.minor && max - 1 >= it.minor
            } else {
                min + 1 <= it.major && max - 1 >= it.major
            }
        }
    }
}
