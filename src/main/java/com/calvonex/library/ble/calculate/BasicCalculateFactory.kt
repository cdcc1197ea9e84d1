package com.calvonex.library.ble.calculate

import com.skybeacon.sdk.locate.SKYBeacon

/**
 * Turns the filtered beacons of each scan into the located beacon number, or a default result.
 */
interface BasicCalculateFactory {
    fun calculate(beacons: List<SKYBeacon>): CalculateResult
}
