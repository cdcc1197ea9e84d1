/*
 * Builds the beacon list for the ranging library by wrapping the raw scan in a SortFilter and then
 * a RangeFilter, passing isMinor to the range filter.
 */
package com.calvonex.smart.gk.m.factory

import com.calvonex.library.ble.BasicBeacons
import com.calvonex.library.ble.OriginBeacons
import com.calvonex.library.ble.RangeFilter
import com.calvonex.library.ble.SortFilter
import com.calvonex.library.ble.config.BasicConfigFactory
import com.skybeacon.sdk.locate.SKYBeacon

class MyDefaultConfigFactory(private val isMinor:Boolean=false):BasicConfigFactory{
    override fun getBeacons(list: List<SKYBeacon>): BasicBeacons {
        var result: BasicBeacons =
                OriginBeacons(list)
        result = SortFilter(result)
        result = RangeFilter(result, 100000, 0, isMinor)
        return result
    }

}
