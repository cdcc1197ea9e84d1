// Stand-in for the beacon SDK's RangingBeaconsListener: SKYBeaconManager reports a region's beacons
// (a list of SKYBeacon) through onRangedBeacons every scan interval, on the main thread.
package com.skybeacon.sdk;

import com.skybeacon.sdk.locate.SKYRegion;

import java.util.List;

public interface RangingBeaconsListener {
    void onRangedBeacons(SKYRegion region, List<?> beacons);

    /** Beacons carrying several identifiers; this stand-in reads plain iBeacons only and never calls it. */
    void onRangedBeaconsMultiIDs(SKYRegion region, List<?> beacons);

    /** Not called by this stand-in. */
    void onRangedNearbyBeacons(SKYRegion region, List<?> beacons);
}
