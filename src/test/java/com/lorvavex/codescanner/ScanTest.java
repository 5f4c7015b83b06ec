package com.lorvavex.codescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.lorvavex.codescanner.fragments.TextResultFragment;
import com.lorvavex.codescanner.views.CameraPreview;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@Config(shadows = ShadowNv21YuvImage.class)
public class ScanTest extends AppTestCase {
    /** A 640x480 NV21 camera frame showing a QR code of text in the middle of the scan square. */
    private static byte[] frame(String text) throws Exception {
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        Arrays.fill(nv21, (byte) 0xFF);
        Arrays.fill(nv21, 640 * 480, nv21.length, (byte) 128);
        Bitmap code = draw(text, BarcodeFormat.QR_CODE, 150, 150);
        for (int y = 0; y < code.getHeight(); y++)
            for (int x = 0; x < code.getWidth(); x++)
                nv21[(165 + y) * 640 + 245 + x] = (byte) (code.getPixel(x, y) & 0xFF);
        return nv21;
    }

    @Test
    public void frameWithCodeOpensItsPageAndNoneWhileShownOr2sAfterThenWebAddressOpensBrowser() throws Exception {
        startMain();
        CameraPreview preview = (CameraPreview) ((ViewGroup) activity.findViewById(R.id.camera_preview)).getChildAt(0);
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        Camera.PreviewCallback callback = ReflectionHelpers.getField(preview, "previewCallback");

        callback.onPreviewFrame(frame("hello scanner"), camera);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.result) instanceof TextResultFragment);

        callback.onPreviewFrame(frame("https://example.com"), camera);
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        callback.onPreviewFrame(frame("https://example.com"), camera);
        assertNull(shadowOf(activity).getNextStartedActivity());

        Thread.sleep(2000);
        callback.onPreviewFrame(frame("https://example.com"), camera);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://example.com", browser.getDataString());
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.result));
    }
}
