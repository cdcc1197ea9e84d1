/*
 * Drives MapActivity under Robolectric to check the indoor floor map: its tiles and exhibit
 * markers, the floor switcher, the route and service overlays, and locating the visitor from
 * nearby beacons. openFloor builds the activity for one map id and sets the controller and
 * fragment fields that every view helper reads, so it must run before find, mapView or any marker
 * lookup. The marker helpers walk the map view's third child and keep only views tagged with an
 * ExhibitPOI. The beacon test pushes fake scan results into the scan callback registered on the
 * shadow LE scanner. It then advances the main looper so the app can act on them.
 */
package com.calvonex.smart.gk.m;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.*;
import android.content.Intent;
import android.graphics.*;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.*;
import android.widget.*;
import com.calvonex.smart.gk.m.bean.ExhibitPOI;
import com.calvonex.smart.gk.m.ui.activity.MapActivity;
import com.calvonex.smart.gk.m.ui.activity.PlayerActivity;
import com.calvonex.smart.gk.m.ui.fragment.map.MapFragment;
import com.calvonex.smart.gk.m.view.MyTileView;
import com.othershe.nicedialog.BaseNiceDialog;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.*;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The indoor map (J15) and beacon locating on it (J16). */
public class MapTest extends AppTest {
    /**
     * Null when a test never opened a floor, which is why leaveMap checks it before pausing.
     */
    private ActivityController<MapActivity> controller;
    private MapFragment fragment;

    @After
    public void leaveMap() {
        // Pausing is also what drops the Bluetooth receiver, as the beacon test asserts with
        // bluetoothReceivers.
        if (controller != null) controller.pause();
    }

    private void openFloor(int mapId) {
        // setup runs create, start and resume, so the fragment exists once this returns.
        controller = Robolectric.buildActivity(MapActivity.class, new Intent().putExtra("MAPID", mapId)).setup();
        // Assumes the map fragment is first in the manager's list; floorDialog scans the same list
        // later for the floor dialog.
        fragment = (MapFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        // markers also asserts each marker's map id, so a marker from another floor fails here
        // rather than being waited out.
        waitFor(() -> markers(mapId).size() > 0);
    }

    private <T extends View> T find(int id) {
        return fragment.getView().findViewById(id);
    }

    private MyTileView mapView() {
        // Null until the map view has been added to flMap, the case markerLayer guards against.
        return (MyTileView) ((ViewGroup) find(R.id.flMap)).getChildAt(0);
    }

    private List<View> markerLayer() {
        List<View> out = new ArrayList<>();
        if (mapView() == null) return out;
        // Child 2 holds the markers and child 1 the tiles that tilesDrawn renders; the route image
        // is attached to the map view itself.
        ViewGroup layer = (ViewGroup) mapView().getChildAt(2);
        for (int i = 0; i < layer.getChildCount(); i++) out.add(layer.getChildAt(i));
        return out;
    }

    private List<View> markers(int mapId) {
        List<View> out = new ArrayList<>();
        for (View v : markerLayer()) {
            // Children without an ExhibitPOI tag are skipped, such as those shown while cbService
            // is checked, when the layer has two children but no exhibit markers.
            if (!(v.getTag() instanceof ExhibitPOI)) continue;
            // Only the POI's first exhibit is checked for its floor.
            assertEquals(mapId, ((ExhibitPOI) v.getTag()).getExhibit().get(0).getMap_id());
            out.add(v);
        }
        return out;
    }

    private View marker(int autonum) {
        for (View v : markerLayer())
            if (v.getTag() instanceof ExhibitPOI && ((ExhibitPOI) v.getTag()).getAutonum() == autonum) return v;
        // Fails the test outright instead of returning null.
        throw new AssertionError("no marker " + autonum);
    }

    private int tilesDrawn() {
        // A one-element array so the anonymous Canvas below can increment it.
        int[] tiles = {0};
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, android.graphics.Rect src, RectF dst, Paint paint) {
                // Only bitmaps exactly 256 by 256 count as tiles, and since this overload draws
                // nothing, the 10-by-10 backing bitmap just satisfies the constructor.
                if (bitmap.getWidth() == 256 && bitmap.getHeight() == 256) tiles[0]++;
            }
        };
        // Renders only child 1, the tile layer, so marker icons are not counted.
        mapView().getChildAt(1).draw(canvas);
        return tiles[0];
    }

    private static int startedPlayer() {
        // Requires that the next started activity is PlayerActivity; returns its ID extra, or -1
        // when the extra is absent.
        Intent intent = nextStarted();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getIntExtra(PlayerActivity.Companion.getID(), -1);
    }

    @Test
    public void floorMapWithTilesMarkersSwitcherRouteAndServices() {
        // Floor 1 must draw at least four tiles and show exactly three exhibit markers.
        openFloor(1);
        waitFor(() -> tilesDrawn() >= 4);
        assertEquals(3, markers(1).size());

        // A single marker's icon opens its exhibit directly, while marker 2's number opens the
        // exhibit list for its three exhibits.
        marker(1).findViewById(R.id.ivMarker).performClick();
        assertEquals(1, startedPlayer());
        marker(2).findViewById(R.id.tvExNum).performClick();
        assertEquals(View.VISIBLE, find(R.id.llExList).getVisibility());
        RecyclerView list = find(R.id.rvEx);
        assertEquals(3, list.getAdapter().getItemCount());
        // The list lays out its rows later, so the third row's holder is polled for before it is
        // clicked.
        waitFor(() -> list.findViewHolderForAdapterPosition(2) != null);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(4, startedPlayer());

        // In the switcher the current floor's entry is hidden; picking floor 2 closes the switcher
        // and loads that floor's two markers.
        find(R.id.btn_floor).performClick();
        assertEquals(View.GONE, find(R.id.tv_floor_1).getVisibility());
        find(R.id.tv_floor_2).performClick();
        assertEquals(View.GONE, find(R.id.floor_layout).getVisibility());
        assertEquals(2, markers(2).size());

        ((CheckBox) find(R.id.cbRoute)).setChecked(true);
        // The route image is attached asynchronously, but unchecking detaches it at once.
        waitFor(() -> fragment.getRouteImg().getParent() == mapView());
        ((CheckBox) find(R.id.cbRoute)).setChecked(false);
        assertNull(fragment.getRouteImg().getParent());

        ((CheckBox) find(R.id.cbService)).setChecked(true);
        // With services on, the layer holds two children and none are exhibit markers; turning
        // services off restores the two exhibit markers and nothing else.
        waitFor(() -> markerLayer().size() == 2 && markers(2).isEmpty());
        ((CheckBox) find(R.id.cbService)).setChecked(false);
        assertEquals(2, markers(2).size());
        assertEquals(2, markerLayer().size());
    }

    private static ScanResult advertisement(int minor, int rssi) {
        // Nine fixed prefix bytes, then 16 zero bytes, the short 1, the minor and the byte -59:
        // 9+16+2+2+1 fills the 30 bytes exactly.
        ByteBuffer ad = ByteBuffer.allocate(30).put(new byte[] {2, 1, 6, 26, (byte) 0xff, 0x4c, 0, 2, 0x15});
        ad.put(new byte[16]).putShort((short) 1).putShort((short) minor).put((byte) -59);
        // Each minor gets its own device address, for example 10102 % 90 + 10 = 32 and 10101 gives
        // 31, always two digits from 10 to 99.
        return new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:" + (minor % 90 + 10)),
                ScanRecord.parseFromBytes(ad.array()), rssi, SystemClock.elapsedRealtimeNanos());
    }

    private static void advertise(int... minorRssi) {
        // Uses the first registered callback, so this throws if the map has not started scanning.
        ScanCallback callback = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        // Arguments come in minor, rssi pairs; advertise(10102, -60, 10101, -75) delivers two
        // results.
        for (int i = 0; i < minorRssi.length; i += 2) callback.onScanResult(1, advertisement(minorRssi[i], minorRssi[i + 1]));
        // Advances the clock two seconds so delayed work runs, then drains what is now due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int bluetoothReceivers() {
        // Counts receivers still registered for adapter state changes.
        return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)).size();
    }

    /**
     * Returns null while no dialog is showing, which ends the scan loop in the beacon test.
     */
    private BaseNiceDialog floorDialog() {
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments())
            if (f instanceof BaseNiceDialog) return (BaseNiceDialog) f;
        return null;
    }

    @Test
    public void nearestBeaconCentresAndEnlargesItsMarkerAndOtherFloorAsksToSwitch() {
        // Permissions and an enabled adapter are set before openFloor so the map can start ranging
        // when it opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        openFloor(1);
        // Hidden and shown again, the map ranges with one manager, the earlier one stopped.
        controller.pause();
        assertEquals(0, bluetoothReceivers());
        controller.resume();
        assertEquals(1, bluetoothReceivers());
        TextView group = marker(2).findViewById(R.id.tvExNum);
        // Read before any scan; asserted below to be 11sp.
        float small = group.getTextSize();
        // Five rounds where marker 2's beacon is stronger, -60 against -75, so it is the nearest.
        for (int scan = 0; scan < 5; scan++) advertise(10102, -60, 10101, -75);

        // Pixels per sp, so the nearest marker's count doubles from 11sp to 22sp.
        float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, RuntimeEnvironment.getApplication().getResources().getDisplayMetrics());
        assertEquals(22 * sp, group.getTextSize(), 0.01f);
        assertEquals(11 * sp, small, 0.01f);
        MyTileView map = mapView();
        // The view must be centred on map point (1200, 700) scaled by the current zoom, within one
        // pixel, with scroll plus half the view size giving the centre.
        assertEquals(1200 * map.getScale(), map.getScrollX() + map.getWidth() / 2f, 1f);
        assertEquals(700 * map.getScale(), map.getScrollY() + map.getHeight() / 2f, 1f);
        // Single markers keep their normal (red) icon while another marker is highlighted.
        ImageView single = marker(1).findViewById(R.id.ivMarker);
        // Waits until the image's drawable class name no longer contains picasso before its colour
        // is sampled.
        waitFor(() -> single.getDrawable() != null && !single.getDrawable().getClass().getName().contains("picasso"));
        // The drawable is drawn into an 8-by-8 bitmap and its centre pixel is compared.
        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        single.getDrawable().setBounds(0, 0, 8, 8);
        single.getDrawable().draw(new Canvas(icon));
        assertEquals(0xFFC0392B, icon.getPixel(4, 4));
        // A beacon at a point with no exhibits is passed over.
        for (int scan = 0; scan < 5; scan++) advertise(10104, -50);

        // Up to five rounds of a stronger beacon on another floor, stopping as soon as the floor
        // dialog appears.
        for (int scan = 0; scan < 5 && floorDialog() == null; scan++) advertise(10201, -50);
        BaseNiceDialog dialog = floorDialog();
        // The dialog names floor 2, and confirming it loads floor 2's two markers.
        assertTrue(((TextView) dialog.getView().findViewById(R.id.tvFloor)).getText().toString().contains("2"));
        dialog.getView().findViewById(R.id.tvSure).performClick();
        assertEquals(2, markers(2).size());
    }
}
