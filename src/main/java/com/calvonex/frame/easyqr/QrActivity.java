package com.calvonex.frame.easyqr;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.List;

/**
 * QR code scanner: shows the back camera's preview and decodes each preview frame (NV21) with
 * zxing until one holds a QR code, then finishes with RESULT_OK and the text in the extra RESULT.
 * With the extra NUMFILTER true only all-digit texts are taken, others are skipped and scanning
 * goes on. Back, or a camera that can't be opened, finishes with RESULT_CANCELED.
 */
public class QrActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public static final String RESULT = "RESULT";

    private static final String TAG = "QrActivity";
    private static final String NUMFILTER = "NUMFILTER";

    private final QRCodeReader reader = new QRCodeReader();
    private SurfaceView surfaceView;
    private Camera camera;
    private boolean hasSurface;
    private boolean numFilter;
    private boolean done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        numFilter = getIntent().getBooleanExtra(NUMFILTER, false);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        surfaceView = new SurfaceView(this);
        root.addView(surfaceView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // A white square frame in the middle shows where to hold the code.
        View frame = new View(this);
        GradientDrawable outline = new GradientDrawable();
        outline.setStroke(Math.round(3 * getResources().getDisplayMetrics().density), Color.WHITE);
        frame.setBackground(outline);
        int side = Math.round(240 * getResources().getDisplayMetrics().density);
        root.addView(frame, new FrameLayout.LayoutParams(side, side, Gravity.CENTER));

        setContentView(root);
        surfaceView.getHolder().addCallback(this);
    }

    /**
     * The preview starts here, before the surface may exist: the camera then draws on the surface
     * once surfaceCreated hands it over.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (done) {
            return;
        }
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "cannot open the camera", e);
        }
        if (camera == null) {
            finish();
            return;
        }
        camera.setDisplayOrientation(backCameraOrientation());
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        if (hasSurface) {
            setPreviewDisplay(surfaceView.getHolder());
        }
        camera.startPreview();
        camera.setPreviewCallback(this);
    }

    /**
     * How far the back camera's image is turned from the portrait screen; 90 when unknown.
     */
    private static int backCameraOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return info.orientation;
            }
        }
        return 90;
    }

    @Override
    protected void onPause() {
        closeCamera();
        super.onPause();
    }

    private void closeCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void setPreviewDisplay(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            Log.e(TAG, "cannot show the preview", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (camera != null) {
            setPreviewDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (done || data == null) {
            return;
        }
        String text = decode(data, camera.getParameters().getPreviewSize());
        if (text == null || (numFilter && !text.matches("\\d+"))) {
            return;
        }
        done = true;
        closeCamera();
        setResult(RESULT_OK, new Intent().putExtra(RESULT, text));
        finish();
    }

    /**
     * The QR code's text in an NV21 frame, whose first width * height bytes are the luminance;
     * null when the frame holds none.
     */
    private String decode(byte[] data, Camera.Size size) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width,
                size.height, 0, 0, size.width, size.height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }
}
