/*
 * Callbacks through which the observer delivers either a full beacon list or a single count,
 * signal strength and distance reading.
 */
package com.calvonex.library.ble.observer;

import com.skybeacon.sdk.locate.SKYBeacon;

import java.util.List;

public interface OnBleChangeListener {
    public void onBeaconsChange(List<SKYBeacon> beaconsList);

    public void onNumChange(int num, int rssi, double distance);
}
