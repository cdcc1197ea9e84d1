/*
 * Covers the QR flow end to end. One test builds QrActivity, sets its camera preview size and
 * feeds it synthetic NV21 frames, one blank and one with a code drawn in, then checks the result
 * it returns. The other taps the scan button in SearchActivity and hands back scanner results to
 * check that a known code opens its exhibit, an unknown one shows a toast and a cancel does
 * nothing.
 */
package com.calvonex.smart.gk.m;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import com.calvonex.frame.easyqr.QrActivity;
import com.calvonex.smart.gk.m.ui.activity.PlayerActivity;
import com.calvonex.smart.gk.m.ui.activity.SearchActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.lang.reflect.Field;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class QrTest extends AppTest {
    /**
     * Frame size; it is also set as the camera's preview size so that delivered buffers match it.
     */
    private static final int W = 320, H = 240;

    private static byte[] frame(String text) throws Exception {
        // NV21 holds W*H luma bytes then W*H/2 chroma bytes: 76800 + 38400 = 115200 bytes here.
        byte[] nv21 = new byte[W * H * 3 / 2];
        // White luma everywhere, then neutral chroma of 128 for the colour plane.
        Arrays.fill(nv21, (byte) 0xff);
        Arrays.fill(nv21, W * H, nv21.length, (byte) 128);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        for (int y = 0; y < 200; y++)
            for (int x = 0; x < 200; x++)
                if (code.get(x, y)) nv21[(y + 20) * W + x + 60] = 0;
        return nv21;
    }

    @Test
    public void scannerReturnsTheCodeInThePreview() throws Exception {
        QrActivity scanner = Robolectric.buildActivity(QrActivity.class, new Intent().putExtra("NUMFILTER", false)).setup().get();
        // The camera is read by reflection from the private field named camera, so renaming that
        // field breaks this.
        Field field = QrActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scanner);
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(W, H);
        camera.setParameters(parameters);

        // A blank frame holds no code, so the scanner must stay open.
        shadowOf(camera).invokePreviewCallback(new byte[W * H * 3 / 2]);
        assertFalse(scanner.isFinishing());
        // The code frame makes the scanner finish with RESULT_OK and "A001", and release the
        // camera.
        shadowOf(camera).invokePreviewCallback(frame("A001"));
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("A001", shadowOf(scanner).getResultIntent().getStringExtra(QrActivity.RESULT));
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void scannedCodeOpensItsExhibitElseToastsAndCancelDoesNothing() {
        // Camera permission is granted first so the tap leads straight to the scanner activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        SearchActivity search = start(SearchActivity.class, new Intent());
        search.findViewById(R.id.iv_qr).performClick();
        // Runs work that the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        Intent scan = nextStarted();
        assertEquals(QrActivity.class.getName(), scan.getComponent().getClassName());

        // Delivers a result for the scan intent as if the scanner had returned "A001"; that code
        // opens exhibit 1 asynchronously.
        shadowOf(search).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(QrActivity.RESULT, "A001"));
        Intent[] player = new Intent[1];
        waitFor(() -> (player[0] = nextStarted()) != null);
        assertEquals(PlayerActivity.class.getName(), player[0].getComponent().getClassName());
        assertEquals(1, player[0].getIntExtra(PlayerActivity.Companion.getID(), -1));

        String unknown = search.getString(R.string.unknown_exhibit);
        // An unknown code leads to the unknown_exhibit toast instead of an activity.
        shadowOf(search).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(QrActivity.RESULT, "Z999"));
        waitFor(() -> unknown.equals(ShadowToast.getTextOfLatestToast()));

        // A cancelled scan must neither start an activity nor add a toast.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(search).receiveResult(scan, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStarted());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }
}
