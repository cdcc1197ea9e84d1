/*
 * Carries one smoothing outcome; default values mean no beacon was chosen.
 */
package com.calvonex.library.ble.calculate

data class CalculateResult(var num: Int = -1, var rssi: Int = -80, var distance: Double = 3.0)
