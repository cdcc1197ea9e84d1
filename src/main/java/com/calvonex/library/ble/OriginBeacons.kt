package com.calvonex.library.ble

import com.skybeacon.sdk.locate.SKYBeacon

/**
 * @Description 过滤链的起点: the beacons of one scan, as scanned
 */

class OriginBeacons(private val mBeacons: List<SKYBeacon>) : BasicBeacons() {
    override fun filter(): List<SKYBeacon> {
        return mBeacons
    }
}
