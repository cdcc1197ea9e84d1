// Stand-in for the beacon SDK's SKYRegion: the beacons ranged under an id; each identifier that is
// not null must match (UUID ignoring case, Bluetooth address, major, minor).
package com.skybeacon.sdk.locate;

public class SKYRegion {
    final String id;
    private final String proximityUuid;
    private final String deviceAddress;
    private final Integer major;
    private final Integer minor;

    public SKYRegion(String id, String proximityUuid, String deviceAddress, Integer major, Integer minor) {
        this.id = id;
        this.proximityUuid = proximityUuid;
        this.deviceAddress = deviceAddress;
        this.major = major;
        this.minor = minor;
    }

    boolean matches(SKYBeacon beacon) {
        return (proximityUuid == null || proximityUuid.equalsIgnoreCase(beacon.proximityUuid))
                && (deviceAddress == null || deviceAddress.equalsIgnoreCase(beacon.deviceAddress))
                && (major == null || major == beacon.getMajor())
                && (minor == null || minor == beacon.getMinor());
    }
}
