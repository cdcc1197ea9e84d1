// Stand-in for the beacon SDK's SKYBeaconManager: scans with Android's Bluetooth LE scanner, reads
// iBeacon advertisements (Apple company id 0x004C, type 0x02, length 0x15: UUID, major, minor,
// measured power), estimates each beacon's distance, keeps it for the cache time, and every scan
// interval reports each ranged region's beacons to the listener on the main thread.
package com.skybeacon.sdk.locate;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.skybeacon.sdk.RangingBeaconsListener;
import com.skybeacon.sdk.ScanServiceStateCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SKYBeaconManager {

    private static final int APPLE_COMPANY_ID = 0x004C;
    /** Path-loss exponent of the log-distance model (2 in free space). */
    private static final double PATH_LOSS_EXPONENT = 2.0;

    private static SKYBeaconManager instance;

    private Handler handler;
    private int cacheTimeMillisecond = 5000;
    private int scanTimerIntervalMillisecond = 1000;
    private boolean decryptScan;
    private RangingBeaconsListener rangingBeaconsListener;
    private ScanCallback scanCallback;
    private BluetoothLeScanner scanner;
    private boolean ticking;
    private final Map<String, SKYBeacon> beacons = new LinkedHashMap<>();
    private final Map<String, SKYRegion> regions = new LinkedHashMap<>();

    public static synchronized SKYBeaconManager getInstance() {
        if (instance == null) {
            instance = new SKYBeaconManager();
        }
        return instance;
    }

    /** Starts afresh: no beacons held and no report scheduled until ranging starts. */
    public void init(Context context) {
        if (handler != null) {
            handler.removeCallbacks(report);
        }
        handler = new Handler(Looper.getMainLooper());
        ticking = false;
        beacons.clear();
    }

    /** How long a beacon stays in the reports after it was last heard. */
    public void setCacheTimeMillisecond(int cacheTimeMillisecond) {
        this.cacheTimeMillisecond = cacheTimeMillisecond;
    }

    /** How often the ranged regions are reported. */
    public void setScanTimerIntervalMillisecond(int scanTimerIntervalMillisecond) {
        this.scanTimerIntervalMillisecond = scanTimerIntervalMillisecond;
    }

    /** Kept for the callers; encrypted advertisements can't be read here, only plain iBeacons. */
    public boolean getDecryptScan() {
        return decryptScan;
    }

    public void setDecryptScan(boolean decryptScan) {
        this.decryptScan = decryptScan;
    }

    public void setRangingBeaconsListener(RangingBeaconsListener listener) {
        rangingBeaconsListener = listener;
    }

    public boolean isBluetoothEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /** Starts the LE scan when the radio allows it, then tells the callback the scan service is up. */
    public void startScanService(ScanServiceStateCallback callback) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner current = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (current != null && current != scanner) {
            stopScanService();
            scanner = current;
            scanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    onAdvertisement(result);
                }

                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    for (ScanResult result : results) {
                        onAdvertisement(result);
                    }
                }
            };
            scanner.startScan(scanCallback);
        }
        if (callback != null) {
            callback.onServiceConnected();
        }
    }

    public void stopScanService() {
        if (scanCallback != null) {
            scanner.stopScan(scanCallback);
            scanCallback = null;
            scanner = null;
        }
    }

    public void startRangingBeacons(SKYRegion region) {
        regions.put(region.id, region);
        if (!ticking) {
            ticking = true;
            handler.postDelayed(report, scanTimerIntervalMillisecond);
        }
    }

    public void stopRangingBeasons(SKYRegion region) {
        regions.remove(region.id);
        if (regions.isEmpty() && ticking) {
            ticking = false;
            handler.removeCallbacks(report);
        }
    }

    private void onAdvertisement(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        byte[] data = record == null ? null : record.getManufacturerSpecificData(APPLE_COMPANY_ID);
        if (data == null || data.length < 23 || data[0] != 0x02 || data[1] != 0x15) {
            return;
        }
        StringBuilder uuid = new StringBuilder();
        for (int i = 2; i < 18; i++) {
            if (i == 6 || i == 8 || i == 10 || i == 12) {
                uuid.append('-');
            }
            uuid.append(String.format(Locale.US, "%02x", data[i] & 0xff));
        }
        int major = ((data[18] & 0xff) << 8) | (data[19] & 0xff);
        int minor = ((data[20] & 0xff) << 8) | (data[21] & 0xff);
        int measuredPower = data[22];
        int rssi = result.getRssi();
        String address = result.getDevice() == null ? null : result.getDevice().getAddress();
        SKYBeacon beacon = new SKYBeacon(uuid.toString(), address, major, minor, rssi, distance(measuredPower, rssi));
        beacon.seenAt = SystemClock.elapsedRealtime();
        String key = uuid + ":" + major + ":" + minor;
        beacons.remove(key);
        beacons.put(key, beacon);
    }

    /** Log-distance path loss: the measured power is the RSSI at 1 m. Negative when unknown. */
    static double distance(int measuredPower, int rssi) {
        if (measuredPower == 0 || rssi == 0) {
            return -1.0;
        }
        return Math.pow(10.0, (measuredPower - rssi) / (10.0 * PATH_LOSS_EXPONENT));
    }

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.elapsedRealtime();
            for (Iterator<SKYBeacon> it = beacons.values().iterator(); it.hasNext(); ) {
                if (now - it.next().seenAt > cacheTimeMillisecond) {
                    it.remove();
                }
            }
            for (SKYRegion region : new ArrayList<>(regions.values())) {
                List<SKYBeacon> inRegion = new ArrayList<>();
                for (SKYBeacon beacon : beacons.values()) {
                    if (region.matches(beacon)) {
                        inRegion.add(beacon);
                    }
                }
                // Only regions with beacons in them are reported.
                if (!inRegion.isEmpty() && rangingBeaconsListener != null) {
                    rangingBeaconsListener.onRangedBeacons(region, inRegion);
                }
            }
            if (ticking) {
                handler.postDelayed(this, scanTimerIntervalMillisecond);
            }
        }
    };
}
