/*
 * Checks the QR scanner activity under Robolectric's camera shadow. With camera permission
 * granted, frame() paints a QR code of a gateway code into a preview buffer. The shadow hands that
 * buffer to the activity's preview callback, and the activity finishes with RESULT_OK and the
 * decoded text. Without permission, a denied request result makes the activity finish with
 * RESULT_CANCELED.
 */
package com.zendavo.nulle.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zendavo.nulle.TestSupport;
import com.zendavo.nulle.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** The scanner: a camera preview frame showing a gateway's QR code comes back as its text. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
    private static final String CODE = "ZD0000000000000000000009";

    /** An NV21 preview frame of the camera's preview size with the QR code of text in its middle. */
    private static byte[] frame(Camera camera, String text) throws Exception {
        // side is three quarters of the shorter edge; for example, a 640x480 preview gives a
        // 360-pixel code.
        Camera.Size size = camera.getParameters().getPreviewSize();
        int side = Math.min(size.width, size.height) * 3 / 4;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 is a full-size luminance plane followed by a half-size chroma plane, hence width *
        // height * 3 / 2 bytes; only the luminance plane is drawn on.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // A light background, so the dark modules written as 0x10 stand out.
        Arrays.fill(frame, (byte) 0xC8);
        // left and top centre the code; 640x480 with side 360 gives left 140 and top 60.
        int left = (size.width - side) / 2;
        int top = (size.height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (code.get(x, y)) {
                    // Row-major index into the luminance plane.
                    frame[(top + y) * size.width + left + x] = 0x10;
                }
            }
        }
        return frame;
    }

    @Test
    public void scansTheCodeInThePreview() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // The activity keeps its camera in a private field named camera, so it is read by
        // reflection.
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        shadowOf(camera).invokePreviewCallback(frame(camera, CODE));
        TestSupport.waitFor("the result", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(CODE, shadowOf(activity).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void withoutTheCameraPermissionItCloses() {
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        // Request code 1 comes back with CAMERA denied.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        TestSupport.waitFor("closed", activity::isFinishing);
    }
}
