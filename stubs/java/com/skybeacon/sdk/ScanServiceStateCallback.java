// Stand-in for the beacon SDK's ScanServiceStateCallback: told when the scan is running.
package com.skybeacon.sdk;

public interface ScanServiceStateCallback {
    void onServiceConnected();

    void onServiceDisconnected();
}
