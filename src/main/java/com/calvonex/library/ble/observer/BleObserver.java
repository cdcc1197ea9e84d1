/*
 * Process-wide relay that passes beacon updates through static methods to every registered
 * listener. Producers and consumers of beacon data therefore need no reference to each other.
 */
package com.calvonex.library.ble.observer;

import com.skybeacon.sdk.locate.SKYBeacon;

import java.util.HashSet;
import java.util.List;

public class BleObserver {

    /**
     * Registering the same listener twice has no effect. Listeners stay referenced until they are
     * unregistered.
     */
    private static HashSet<OnBleChangeListener> listeners = new HashSet<>();

    public static void registerBleChangeListener(OnBleChangeListener listener) {
        listeners.add(listener);
    }

    public static void unregisterBleChangeListener(OnBleChangeListener listener) {
        listeners.remove(listener);
    }

    public static void notifyNumChange(int num, int rssi, double distance) {
        // Callbacks must not register or unregister listeners, because changing the set during
        // iteration makes the iterator throw ConcurrentModificationException.
        for (OnBleChangeListener listener : listeners) {
            listener.onNumChange(num, rssi, distance);
        }
    }

    public static void notifyBeaconsChange(List<SKYBeacon> beaconsList) {
        for (OnBleChangeListener listener : listeners) {
            listener.onBeaconsChange(beaconsList);
        }
    }

}
