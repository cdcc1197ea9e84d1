package com.calvonex.library.ble

import com.skybeacon.sdk.locate.SKYBeacon

/**
 * @Description 信标按距离排序
 */

class SortFilter(private var mBeacons: BasicBeacons) : BasicBeacons() {
    /**
     * Nearest first, since the calculators take the first beacon of a scan as the located one.
     */
    override fun filter(): List<SKYBeacon> {
        return mBeacons.filter().sortedBy { it.distance }
    }
}
