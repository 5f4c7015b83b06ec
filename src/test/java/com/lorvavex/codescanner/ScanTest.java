/*
 * Robolectric tests that feed synthetic camera frames straight into CameraPreview's preview
 * callback, and touch events into its onTouchEvent. The frame test checks the whole scan path in
 * order: beep and result page, frames ignored while a page is shown and for 2 seconds after it
 * closes, then a web address opening the browser without a page. The pinch test sets zoom support
 * on the activity's own camera and checks each pinch step. Both tests take the preview and camera
 * from private fields, so they drive the same objects the activity uses.
 */
package com.lorvavex.codescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.lorvavex.codescanner.fragments.TextResultFragment;
import com.lorvavex.codescanner.views.CameraPreview;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@Config(shadows = ShadowNv21YuvImage.class)
public class ScanTest extends AppTestCase {
    /** A 640x480 NV21 camera frame showing a QR code of text in the middle of the scan square. */
    private static byte[] frame(String text) throws Exception {
        // An NV21 frame holds 640*480 luma bytes followed by half as many chroma bytes: 460800 in
        // all.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        Arrays.fill(nv21, (byte) 0xFF);
        // Chroma 128 is neutral, so the frame is grey-scale, with white luma everywhere the code
        // does not cover.
        Arrays.fill(nv21, 640 * 480, nv21.length, (byte) 128);
        Bitmap code = draw(text, BarcodeFormat.QR_CODE, 150, 150);
        for (int y = 0; y < code.getHeight(); y++)
            for (int x = 0; x < code.getWidth(); x++)
                nv21[(165 + y) * 640 + 245 + x] = (byte) (code.getPixel(x, y) & 0xFF);
        return nv21;
    }

    private CameraPreview preview;
    private Camera camera;

    private void startCamera() {
        startMain();
        preview = (CameraPreview) ((ViewGroup) activity.findViewById(R.id.camera_preview)).getChildAt(0);
        // The camera is taken from the activity so its parameters are the ones the preview
        // changes.
        camera = ReflectionHelpers.getField(activity, "camera");
    }

    @Test
    public void frameWithCodeBeepsAndOpensItsPageAndNoneWhileShownOr2sAfterThenWebAddressOpensBrowserOnce() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_beep", true).commit();
        // Registering the beep resource with a 150 ms duration lets the shadow MediaPlayer prepare
        // and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.beep),
                new ShadowMediaPlayer.MediaInfo(150, 0));
        startCamera();
        Camera.PreviewCallback callback = ReflectionHelpers.getField(preview, "previewCallback");

        callback.onPreviewFrame(frame("hello scanner"), camera);
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(preview, "beepPlayer")).isPlaying());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.result) instanceof TextResultFragment);

        callback.onPreviewFrame(frame("https://example.com"), camera);
        // While a result page is shown, a new frame starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing the page starts a 2-second pause, so a frame right after closing is still
        // ignored.
        callback.onPreviewFrame(frame("https://example.com"), camera);
        assertNull(shadowOf(activity).getNextStartedActivity());

        Thread.sleep(2000);
        callback.onPreviewFrame(frame("https://example.com"), camera);
        // With pref_auto_open_url on by default, a web address opens the browser directly and no
        // result page is added.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://example.com", browser.getDataString());
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.result));
        // Opening the browser starts the pause again, so the same code does not open it twice.
        callback.onPreviewFrame(frame("https://example.com"), camera);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Pointer 0 sits at the origin and pointer 1 at x = spacing, so spacing is the distance
     * between the fingers.
     */
    private static MotionEvent twoFingers(int action, float spacing) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        properties[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[1].x = spacing;
        return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pinchZoomsInAndOutByATenthOfMaxZoom() {
        startCamera();
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", 30);
        parameters.setZoom(15);
        camera.setParameters(parameters);

        // The second finger going down records the starting spacing of 200.
        preview.onTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200));
        preview.onTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 100));
        // Pinching from 200 to 100 zooms out by a tenth of max-zoom: 15 - 30/10 = 12.
        assertEquals(12, camera.getParameters().getZoom());
        preview.onTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 150));
        // Spreading back to 150, still closer than at the start, zooms in one step from the last
        // move: 12 + 3 = 15.
        assertEquals(15, camera.getParameters().getZoom());
    }
}
