package com.lorvavex.codescanner;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.lorvavex.codescanner.activities.MainActivity;
import com.lorvavex.codescanner.fragments.ResultFragment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A phone with a back camera that has a flash, the camera permission granted, and a screen on
 * which the scan areas fall inside the camera's 640x480 preview.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h1000dp-mdpi")
public abstract class AppTestCase {
    protected Application app;
    protected MainActivity activity;
    /** How often a result page's close callback ran. */
    protected int closed;

    @Before
    public void setUpPhone() {
        app = RuntimeEnvironment.getApplication();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    protected MainActivity startMain() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    /** Draws text as a code of the given format, as a camera would see it. */
    protected static Bitmap draw(String text, BarcodeFormat format, int width, int height) throws Exception {
        BitMatrix matrix = new MultiFormatWriter().encode(text, format, width, height);
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < matrix.getHeight(); y++)
            for (int x = 0; x < matrix.getWidth(); x++)
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
        return bitmap;
    }

    /** Opens the result page of a code, as CameraPreview does after the detector read it. */
    protected ResultFragment show(String text, BarcodeFormat format) throws Exception {
        if (activity == null)
            startMain();
        Bitmap bitmap = format == BarcodeFormat.QR_CODE ? draw(text, format, 300, 300) : draw(text, format, 600, 200);
        Barcode barcode = new BarcodeDetector.Builder(activity).setBarcodeFormats(Barcode.ALL_FORMATS).build()
                .detect(new Frame.Builder().setBitmap(bitmap).build()).valueAt(0);
        activity.showResultFragment(barcode, () -> closed++);
        // past the icons' double-click guard, which counts from a phone's boot
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return (ResultFragment) activity.getSupportFragmentManager().findFragmentById(R.id.result);
    }

    protected ResultFragment show(String text) throws Exception {
        return show(text, BarcodeFormat.QR_CODE);
    }

    /** The texts of the visible views below root, in order. */
    protected static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE)
            return texts;
        if (root instanceof TextView)
            texts.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
        return texts;
    }

    protected ClipboardManager clipboard() {
        return (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    protected String clipboardText() {
        return clipboard().getPrimaryClip().getItemAt(0).getText().toString();
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Clicks the view below root whose text is label. */
    protected static void click(View root, String label) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(label))
            root.performClick();
        else if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                click(((ViewGroup) root).getChildAt(i), label);
    }
}
