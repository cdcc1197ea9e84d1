package com.calvonex.library.ble

import com.skybeacon.sdk.locate.SKYBeacon

/**
 * @Description 信标过滤链的一环: each link filters what the link it wraps returns
 */

abstract class BasicBeacons {
    abstract fun filter(): List<SKYBeacon>
}
