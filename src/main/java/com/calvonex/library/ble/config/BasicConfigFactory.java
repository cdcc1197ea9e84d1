package com.calvonex.library.ble.config;

import com.calvonex.library.ble.BasicBeacons;
import com.skybeacon.sdk.locate.SKYBeacon;

import java.util.List;

/**
 * Builds the filter chain for the beacons of one scan. Declared in Java so that Kotlin overrides
 * may take the list either as List<SKYBeacon> or as MutableList<out SKYBeacon>.
 */
public interface BasicConfigFactory {
    BasicBeacons getBeacons(List<? extends SKYBeacon> list);
}
