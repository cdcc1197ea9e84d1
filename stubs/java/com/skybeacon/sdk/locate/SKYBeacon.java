// Stand-in for the beacon SDK's SKYBeacon: one iBeacon as last heard; distance in metres, negative
// when unknown.
package com.skybeacon.sdk.locate;

public class SKYBeacon {
    final String proximityUuid;
    final String deviceAddress;
    private final int major;
    private final int minor;
    private final int rssi;
    private final double distance;
    long seenAt;

    public SKYBeacon(String proximityUuid, String deviceAddress, int major, int minor, int rssi, double distance) {
        this.proximityUuid = proximityUuid;
        this.deviceAddress = deviceAddress;
        this.major = major;
        this.minor = minor;
        this.rssi = rssi;
        this.distance = distance;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getRssi() {
        return rssi;
    }

    public double getDistance() {
        return distance;
    }
}
