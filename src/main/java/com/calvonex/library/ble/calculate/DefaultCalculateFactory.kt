/*
 * Smooths scans by keeping a window made of the first beacon of each scan, and reports a beacon
 * number only when it fills at least three of five samples. The number is the minor or the major,
 * chosen by isMinor. Until the window is full, or while no number reaches three, calls return the
 * default CalculateResult.
 */
package com.calvonex.library.ble.calculate

import android.util.SparseArray

import com.skybeacon.sdk.locate.SKYBeacon

class DefaultCalculateFactory(private val isMinor: Boolean = false) : BasicCalculateFactory {
    var operationBeacons: MutableList<SKYBeacon> = ArrayList()
    var maxBeaconNum = -1
    override fun calculate(beacons: List<SKYBeacon>): CalculateResult {
        // Only the first beacon of each scan is sampled; a scan left with none gives the default
        // result.
        if (beacons.isEmpty()) {
            return CalculateResult()
        }
        operationBeacons.add(beacons[0])
        // The count runs only at exactly five samples. After a decision the window drops to four
        // or three, so later calls refill it first.
        if (operationBeacons.size != 5) {
            return CalculateResult()
        }
        val spArrayBeacon = SparseArray<Int>(5)
        operationBeacons.forEach {
            val num = if (isMinor) it.minor else it.major
            if (spArrayBeacon.get(num) != null) {
                spArrayBeacon.put(num, spArrayBeacon.get(num) + 1)
            } else {
                spArrayBeacon.put(num, 1)
            }
        }

        var maxCount = 0
        for (i in 0 until spArrayBeacon.size()) {
            if (maxCount <= spArrayBeacon.valueAt(i)) {
                maxCount = spArrayBeacon.valueAt(i)
            }
        }
        if (maxCount >= 3) {//如果有三个以上的minor号相同
            // indexOfValue gives the first key holding maxCount. With five samples only one number
            // can reach three.
            maxBeaconNum = spArrayBeacon.keyAt(spArrayBeacon.indexOfValue(maxCount))
            var distance = 0.0
            var rssi = 0
            operationBeacons.forEach {
                if ((if (isMinor) it.minor else it.major) == maxBeaconNum) {
                    distance += it.distance
                    rssi += it.rssi
                }
            }
            // Sliding the window by one keeps four recent samples, so the next call can decide
            // again at once.
            operationBeacons.removeAt(0)
            // Integer division for rssi: samples -70, -71 and -73 sum to -214, and dividing by 3
            // gives -71.
            return CalculateResult(maxBeaconNum, rssi / maxCount, distance / maxCount)
        } else {
            operationBeacons.removeAt(0)
            // Drops the two oldest samples, leaving the latest three.
            operationBeacons.removeAt(0)
        }
        return CalculateResult()
    }
}
