/*
 * Decorates another BasicBeacons, dropping every beacon whose major, or minor when isMinor is set,
 * appears in nums.
 */
package com.calvonex.library.ble

import com.skybeacon.sdk.locate.SKYBeacon

class BeaconsFilter(
    private var mBeacons: BasicBeacons,
    private val nums: List<Int>,
    private val isMinor: Boolean = false
) : BasicBeacons() {
    override fun filter(): List<SKYBeacon> {
        return mBeacons.filter().filter { !nums.contains(if (isMinor) it.minor else it.major) }
    }
}
