/*
 * Tests for the beacon filters and the position calculators. Each filter wraps an OriginBeacons or
 * another filter, so filters can be stacked, and majors() reads filter() on the outermost one. The
 * calculators are fed one scan per calculate call and report a result from the scans they have
 * kept. Each loop therefore builds fresh calculators, so earlier calls cannot change the window.
 */
package com.calvonex.smart.gk.m;

import static org.junit.Assert.*;
import android.util.SparseArray;
import com.calvonex.library.ble.*;
import com.calvonex.library.ble.calculate.*;
import com.calvonex.smart.gk.m.factory.MyDefaultCalculateFactory;
import com.skybeacon.sdk.locate.SKYBeacon;
import java.util.*;
import org.junit.Test;

/** The beacon filter chain's bounds and the calculators' five-sample window. */
public class BeaconRulesTest extends AppTest {
    /**
     * Only major, minor, RSSI and distance vary; the other two arguments are fixed.
     */
    private static SKYBeacon beacon(int major, int minor, int rssi, double distance) {
        return new SKYBeacon("u", "a", major, minor, rssi, distance);
    }

    private static List<Integer> majors(BasicBeacons beacons) {
        List<Integer> out = new ArrayList<>();
        for (SKYBeacon b : beacons.filter()) out.add(b.getMajor());
        return out;
    }

    /**
     * The scan as major/minor/RSSI/distance: 10/1/-79/2.9, 20/2/-80/3.0, 11/3/-60/0.5 and
     * 19/4/-81/1.0. Beacon 20 sits exactly on the -80 and 3.0 bounds used below.
     */
    private final OriginBeacons scan = new OriginBeacons(Arrays.asList(
            beacon(10, 1, -79, 2.9), beacon(20, 2, -80, 3.0), beacon(11, 3, -60, 0.5), beacon(19, 4, -81, 1.0)));

    @Test
    public void chainFiltersKeepBeaconsStrictlyInsideTheirBounds() {
        // Beacon 20 at exactly -80 is dropped, so the RSSI bound is exclusive. Likewise the 3.0
        // distance bound drops 20 and keeps 19 at 1.0.
        assertEquals(Arrays.asList(10, 11), majors(new RssiFilter(scan, -80)));
        assertEquals(Arrays.asList(10, 11, 19), majors(new DistanceFilter(scan, 3.0)));
        // With false, the two numbers bound the major from above and below. With true they bound
        // the minor, so only minor 2, which is major 20, lies strictly between 1 and 3.
        assertEquals(Arrays.asList(11, 19), majors(new RangeFilter(scan, 20, 10, false)));
        assertEquals(Collections.singletonList(20), majors(new RangeFilter(scan, 3, 1, true)));
        // The expected order follows distance ascending (0.5, 1.0, 2.9, 3.0), not RSSI.
        assertEquals(Arrays.asList(11, 19, 10, 20), majors(new SortFilter(scan)));
        // The listed majors are removed. With true the list holds minors, so minor 3 removes major
        // 11, and an empty list removes nothing.
        assertEquals(Arrays.asList(20, 11), majors(new BeaconsFilter(scan, Arrays.asList(10, 19), false)));
        assertEquals(Arrays.asList(10, 20, 19), majors(new BeaconsFilter(scan, Collections.singletonList(3), true)));
        assertEquals(Arrays.asList(10, 20, 11, 19), majors(new BeaconsFilter(scan, Collections.emptyList(), false)));
        // The RSSI filter keeps 10 and 11, both are under 3.0, and sorting by distance puts 11
        // (0.5) before 10 (2.9).
        assertEquals(Arrays.asList(11, 10),
                majors(new SortFilter(new DistanceFilter(new RssiFilter(scan, -80), 3.0))));
    }

    @Test
    public void singleFiltersUseEachKeysOwnLimitAndDropUnmappedKeys() {
        // Each key gets its own limit. In major mode, 10 at -79 beats its -80 and 20 at -80 misses
        // its -79, while 11 and 19 have no entry and are dropped. In minor mode only minor 2 is
        // mapped, and -80 beats -90.
        SparseArray<Integer> rssi = new SparseArray<>();
        rssi.put(10, -80);
        rssi.put(20, -79);
        rssi.put(2, -90);
        assertEquals(Collections.singletonList(10), majors(new SingleRssiFilter(scan, rssi, false)));
        assertEquals(Collections.singletonList(20), majors(new SingleRssiFilter(scan, rssi, true)));

        // Major mode keeps 19 (1.0 under 1.5) and drops 10, whose 2.9 equals its limit. Minor mode
        // keeps minor 3, which is major 11, because 0.5 is under 0.6.
        SparseArray<Double> distance = new SparseArray<>();
        distance.put(10, 2.9);
        distance.put(19, 1.5);
        distance.put(3, 0.6);
        assertEquals(Collections.singletonList(19), majors(new SingleDistanceFilter(scan, distance, false)));
        assertEquals(Collections.singletonList(11), majors(new SingleDistanceFilter(scan, distance, true)));
    }

    /**
     * Each key becomes one scan: a beacon carrying the key as minor or major, with RSSI -60-k and
     * distance k/10, plus a fixed beacon 9/9. The result of each scan is collected.
     */
    private static List<Integer> locate(BasicCalculateFactory calculator, boolean byMinor, int... keys) {
        List<Integer> out = new ArrayList<>();
        for (int k : keys) {
            SKYBeacon nearest = byMinor ? beacon(1, k, -60 - k, k / 10.0) : beacon(k, 1, -60 - k, k / 10.0);
            out.add(calculator.calculate(Arrays.asList(nearest, beacon(9, 9, -90, 9.0))).getNum());
        }
        return out;
    }

    @Test
    public void bothCalculatorsLocateByMajorityOfTheirWindow() {
        for (BasicCalculateFactory calculator : Arrays.asList(new DefaultCalculateFactory(true), new MyDefaultCalculateFactory(true))) {
            // A scan with no beacon left after filtering takes no place in the window.
            assertEquals(-1, calculator.calculate(Collections.emptyList()).getNum());
            // For keys 7,5,7,6,7 the fifth call sees 7 three times in five and answers 7. The
            // windows 5,7,6,7,7 and 7,6,7,7,8 still give 7.
            assertEquals(calculator.getClass().getSimpleName(), Arrays.asList(-1, -1, -1, -1, 7, 7, 7),
                    locate(calculator, true, 7, 5, 7, 6, 7, 7, 8));
        }
        for (BasicCalculateFactory calculator : Arrays.asList(new DefaultCalculateFactory(false), new MyDefaultCalculateFactory(false))) {
            String name = calculator.getClass().getSimpleName();
            // By major, every window of the keys 1,7,2,3,4,7,7,7 is expected to give -1, including
            // the last one, 3,4,7,7,7.
            assertEquals(name, Arrays.asList(-1, -1, -1, -1, -1, -1, -1, -1),
                    locate(calculator, false, 1, 7, 2, 3, 4, 7, 7, 7));
            // This ninth scan makes the window 4,7,7,7,7.
            CalculateResult r = calculator.calculate(Collections.singletonList(beacon(7, 1, -64, 0.3)));
            assertEquals(name, 7, r.getNum());
            // The expected values match the mean of the four major-7 readings. For RSSI, three at
            // -67 and one at -64 give -265/4, which truncates to -66. For distance, three at 0.7
            // and one at 0.3 give 0.6.
            assertEquals(name, (3 * -67 - 64) / 4, r.getRssi());
            assertEquals(name, 0.6, r.getDistance(), 1e-9);
        }
    }
}
