/*
 * Reads a barcode from the camera preview. The camera opens in onResume once CAMERA permission is
 * granted and closes in onPause. Its preview starts only when both the camera and the surface
 * exist, whichever comes second. Frames go to one background thread for zxing decoding. The first
 * decoded text sets done, which stops further frames and reopening, and finishes the activity with
 * that text.
 */
package com.zendavo.nulle.zxing.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zendavo.nulle.R;
import com.zendavo.nulle.utils.CustomToast;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Scans a code with the camera: each preview frame goes to zxing's MultiFormatReader, and the
 * first text it reads comes back as RESULT_OK with the extra "result".
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final int REQUEST_CAMERA = 1;

    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * One thread means at most one decode runs at a time, and the reader is only used there.
     */
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    private SurfaceHolder holder;
    private boolean hasSurface;
    private Camera camera;
    /**
     * Written both from the frame callback and from the decoder thread, hence volatile.
     */
    private volatile boolean decoding;
    private volatile boolean done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture);
        holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        holder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        // Only one permission is requested, so the first result decides; an empty array, as when
        // the request is interrupted, counts as refused.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            CustomToast.INSTANCE.showToast(this, "请允许使用相机");
            finish();
        }
    }

    @Override
    protected void onPause() {
        closeCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        decoder.shutdownNow();
        super.onDestroy();
    }

    private void openCamera() {
        // done keeps a resume after a successful scan from reopening the camera before finish()
        // takes effect.
        if (camera != null || done) {
            return;
        }
        try {
            // Camera.open() throws when the camera cannot be opened and returns null when there is
            // no back camera; both cases end the screen.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            CustomToast.INSTANCE.showToast(this, "无法打开相机");
            finish();
            return;
        }
        // Rotates the shown preview for a portrait screen; the frame bytes passed to
        // onPreviewFrame stay in sensor orientation.
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(this);
        // If the surface is not there yet, surfaceCreated() starts the preview later.
        if (hasSurface) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            CustomToast.INSTANCE.showToast(this, "无法打开相机");
            finish();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is removed before release so no frame arrives for a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        hasSurface = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        hasSurface = false;
    }

    /** One frame at a time is decoded off the main thread; frames that come meanwhile are skipped. */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (decoding || done) {
            return;
        }
        // Width and height are read here, on the frame's own thread, because the camera may be
        // released before the decoder runs.
        Camera.Size size = cam.getParameters().getPreviewSize();
        int width = size.width;
        int height = size.height;
        decoding = true;
        decoder.execute(() -> {
            String text = decode(data, width, height);
            // Cleared before any result is posted, so after a failed try the next frame starts a
            // new decode.
            decoding = false;
            if (text != null && !done) {
                done = true;
                runOnUiThread(() -> {
                    setResult(RESULT_OK, new Intent().putExtra("result", text));
                    finish();
                });
            }
        });
    }

    /** The preview frame is NV21: its first width*height bytes are the brightness that zxing reads. */
    private String decode(byte[] data, int width, int height) {
        // The crop is the whole frame, not mirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            // No code was found in this frame, so it returns null and the next frame is tried.
            return null;
        } finally {
            reader.reset();
        }
    }
}
