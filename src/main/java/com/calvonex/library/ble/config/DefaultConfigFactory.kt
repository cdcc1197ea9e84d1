/*
 * Builds a filter chain over a raw scan list. It wraps the list in OriginBeacons, then in
 * RssiFilter, DistanceFilter and SortFilter in turn. RangeFilter is the outermost wrapper and is
 * returned.
 */
package com.calvonex.library.ble.config

import com.calvonex.library.ble.BasicBeacons
import com.calvonex.library.ble.DistanceFilter
import com.calvonex.library.ble.OriginBeacons
import com.calvonex.library.ble.RangeFilter
import com.calvonex.library.ble.RssiFilter
import com.calvonex.library.ble.SortFilter
import com.skybeacon.sdk.locate.SKYBeacon

class DefaultConfigFactory(private val isMinor: Boolean = false) : BasicConfigFactory {
    override fun getBeacons(list: MutableList<out SKYBeacon>): BasicBeacons {
        var basicBeacons: BasicBeacons = OriginBeacons(list)
        basicBeacons = RssiFilter(basicBeacons, -80)
        basicBeacons = DistanceFilter(basicBeacons, 3.0)
        basicBeacons = SortFilter(basicBeacons)
        // The thresholds -80 and 3.0 equal CalculateResult's default rssi and distance.
        return RangeFilter(basicBeacons, 10000, 0, isMinor)
    }
}
