package com.calvonex.library.ble

import com.skybeacon.sdk.locate.SKYBeacon

/**
 * @Description 信标距离过滤
 */

class DistanceFilter(
    private var mBeacons: BasicBeacons,
    private val distance: Double
) : BasicBeacons() {
    /**
     * Keeps beacons nearer than distance: with 3.0, 2.9 is kept and 3.0 dropped.
     */
    override fun filter(): List<SKYBeacon> {
        return mBeacons.filter().filter { it.distance < distance }
    }
}
