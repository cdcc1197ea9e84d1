package com.calvonex.library.ble

import com.skybeacon.sdk.locate.SKYBeacon

/**
 * @Description 信标信号过滤
 */

class RssiFilter(
    private var mBeacons: BasicBeacons,
    private val rssi: Int
) : BasicBeacons() {
    /**
     * Keeps beacons stronger than rssi: with -80, -79 is kept and -80 dropped.
     */
    override fun filter(): List<SKYBeacon> {
        return mBeacons.filter().filter { it.rssi > rssi }
    }
}
