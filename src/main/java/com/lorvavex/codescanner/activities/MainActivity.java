/*
 * Runs a live barcode scanner screen: a CameraPreview is placed in the camera_preview frame under
 * two overlay views, and the camera is opened on each resume and released on each pause. onStart
 * asks for camera permission. Once it is granted, the activity relaunches itself so onResume can
 * connect the camera. connectCamera passes the areas of both overlays, with the display size, to
 * the preview. showResultFragment adds a ResultFragment to the result frame and stores a callback,
 * which closeResultFragment runs when it removes that fragment. A back press tries that close
 * first.
 */
package com.lorvavex.codescanner.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorvavex.codescanner.R;
import com.lorvavex.codescanner.dialogs.AboutDialog;
import com.lorvavex.codescanner.fragments.ResultFragment;
import com.lorvavex.codescanner.util.Analytics;
import com.lorvavex.codescanner.util.Logger;
import com.lorvavex.codescanner.util.PackageHelper;
import com.lorvavex.codescanner.views.BarcodeHoverView;
import com.lorvavex.codescanner.views.CameraPreview;
import com.lorvavex.codescanner.views.HoverView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.vision.barcode.Barcode;

public class MainActivity extends AppCompatActivity {
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; any
     * other code is handed to the superclass.
     */
    private static final int PERMISSIONS_REQUEST_CAMERA = 1;

    private HoverView hoverView;
    private BarcodeHoverView barCodeHoverView;
    private CameraPreview cameraPreview;
    /**
     * Holds the open camera, or null while paused or when opening failed. It is set in
     * connectCamera and released and cleared in onPause.
     */
    private Camera camera;
    /**
     * Set by showResultFragment and cleared only when closeResultFragment actually removes a
     * fragment.
     */
    private boolean isResultFragmentShowing = false;
    /**
     * Callback stored by showResultFragment and run by closeResultFragment after the removal is
     * committed; it is not cleared afterwards.
     */
    private Runnable onCloseResultFragment;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.action_bar);
        setSupportActionBar(toolbar);

        Display display = getWindowManager().getDefaultDisplay();
        hoverView = findViewById(R.id.hover_view);
        // Both overlays get the full display size, and connectCamera later passes their areas to
        // the preview together with this same width and height.
        hoverView.update(display.getWidth(), display.getHeight());
        barCodeHoverView = findViewById(R.id.barcode_hover_view);
        barCodeHoverView.update(display.getWidth(), display.getHeight());
        cameraPreview = new CameraPreview(this);
        FrameLayout preview = findViewById(R.id.camera_preview);
        // The preview view is added only once, here; it gets its camera later from connectCamera
        // on each resume.
        preview.addView(cameraPreview);

        boolean hasFlash = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        ImageView flash = findViewById(R.id.flash_toggle);
        // The flash button appears only on devices with a flash. onResume applies the same rule
        // again, because it hides the button while permission is missing.
        if (hasFlash) {
            flash.setVisibility(View.VISIBLE);
            flash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleFlash();
                }
            });
        } else {
            flash.setVisibility(View.GONE);
        }

        // Ad setup is wrapped so that any failure is only logged and does not stop the screen from
        // being created.
        try {
            MobileAds.initialize(this, status -> Logger.debug("#: mobile ads initialized."));
            adView = findViewById(R.id.ad_banner);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (Exception ex) {
            Logger.error(ex);
        }

        Analytics.trackScreenView(Analytics.MAIN_SCREEN);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items handled here return true; unknown ids return whatever the superclass returns.
        boolean result = true;
        switch(item.getItemId()) {
            case R.id.action_settings:
                // Navigate to settings activity
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.action_more_apps:
                PackageHelper.openLink(this, getString(R.string.url_more_apps));
                break;
            case R.id.action_share:
                PackageHelper.shareApp(this, getString(R.string.msg_check_up_app),
                        String.format(getString(R.string.msg_check_up_app_n), getString(R.string.url_app_playstore)));
                break;
            case R.id.action_privacy_policy:
                PackageHelper.openLink(this, getString(R.string.url_privacy_policy));
                break;
            case R.id.action_about:
                AboutDialog aboutDialog = new AboutDialog(this);
                aboutDialog.show();
                break;
            case R.id.action_exit:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private boolean checkCameraHardware() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    public static Camera getCameraInstance() {
        Camera c = null;
        try {
            // With no argument, Camera.open opens the first back-facing camera and returns null if
            // there is none. An exception, for example when the camera is held elsewhere, is
            // logged and null is returned, which connectCamera treats as failure.
            c = Camera.open();
        } catch (Exception ex) {
            Logger.error(ex);
        }

        return c;
    }

    public void setCameraDisplayOrientation(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(this.getBackFacingCameraId(), info);
        int rotation = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        int degrees = 0;

        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        // Example for a back camera with sensor orientation 90: held upright (degrees 0) gives (90
        // - 0 + 360) % 360 = 90, and rotated 90 gives 0. The front-camera branch mirrors this:
        // orientation 270 with degrees 90 gives (360 - 0) % 360 = 0.
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }

        camera.setDisplayOrientation(result);
    }

    private int getBackFacingCameraId() {
        // Stays -1 when no camera faces back; otherwise the lowest-numbered back camera wins
        // because of the break.
        int cameraId = -1;
        int numberOfCameras = Camera.getNumberOfCameras();

        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }

        return cameraId;
    }

    @Override
    protected void onPause() {
        Logger.debug("MainActivity.onPause()");
        // The preview is paused and detached before the camera is released, so it holds no
        // reference to a released camera. Clearing the field tells onResume and the flash methods
        // that no camera is connected.
        super.onPause();
        cameraPreview.onPause();
        if (camera != null) {
            cameraPreview.setCamera(null);
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onStart() {
        Logger.debug("MainActivity.onStart()");
        super.onStart();

        // Missing camera hardware only shows a message. Permission is requested only when the
        // hardware exists and permission is not yet granted.
        if (!checkCameraHardware()) {
            Toast.makeText(this, getString(R.string.msg_require_camera), Toast.LENGTH_LONG).show();
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            Logger.debug("requesting permission for camera..");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAMERA);
        }
    }

    @Override
    protected void onResume() {
        Logger.debug("MainActivity.onResume()");
        super.onResume();

        // Without permission, the overlays and flash button are hidden and the grant message is
        // shown. If permission exists but the camera cannot be opened, only the toast appears and
        // the views keep their previous visibility.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            findViewById(R.id.hover_view).setVisibility(View.GONE);
            findViewById(R.id.barcode_hover_view).setVisibility(View.GONE);
            findViewById(R.id.flash_toggle).setVisibility(View.GONE);
            findViewById(R.id.grant_permission_msg).setVisibility(View.VISIBLE);
        } else if (connectCamera()) {
            findViewById(R.id.hover_view).setVisibility(View.VISIBLE);
            findViewById(R.id.barcode_hover_view).setVisibility(View.VISIBLE);
            findViewById(R.id.flash_toggle).setVisibility(getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH) ? View.VISIBLE : View.GONE);
            findViewById(R.id.grant_permission_msg).setVisibility(View.GONE);
            updateFlashButton();
            cameraPreview.restartPreview();
        } else {
            Toast.makeText(this, getString(R.string.msg_camera_in_use), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Logger.debug("MainActivity.onRequestPermissionsResult()");

        switch (requestCode) {
            case PERMISSIONS_REQUEST_CAMERA:
                // An empty result array, as from a cancelled request, counts as denial. On a
                // grant, the activity finishes and restarts with its own intent, so create, start
                // and resume all run again with permission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = getIntent();
                    finish();
                    startActivity(intent);
                } else {
                    Toast.makeText(this, getString(R.string.msg_require_camera_permission), Toast.LENGTH_LONG).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private boolean connectCamera() {
        Logger.debug("connectCamera()");

        boolean result = false;
        // The field is assigned even when opening fails, leaving it null for onPause and the flash
        // methods.
        camera = getCameraInstance();
        if (camera != null) {
            result = true;
            // Orientation is set before the camera is handed to the preview, and both overlay
            // areas are passed in the same display coordinates used in onCreate.
            setCameraDisplayOrientation(camera);
            cameraPreview.setCamera(camera);
            Display display = getWindowManager().getDefaultDisplay();
            cameraPreview.setArea(hoverView.getArea(), display.getWidth(), display.getHeight());
            cameraPreview.setBarcodeArea(barCodeHoverView.getArea(), display.getWidth(), display.getHeight());
        }

        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void updateFlashButton() {
        try {
            // Skipped when no camera is connected. The catch logs any failure, such as
            // getFlashMode returning null on cameras that do not support flash modes.
            if (camera != null) {
                ImageView flash = findViewById(R.id.flash_toggle);
                Camera.Parameters params = camera.getParameters();
                if (params.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF)) {
                    flash.setImageResource(R.mipmap.bulb_off);
                } else {
                    flash.setImageResource(R.mipmap.bulb_on);
                }
            }
        } catch(Exception ex) {
            Logger.error(ex);
        }
    }

    /**
     * Any exception, including the case where no camera is connected, is logged and leaves the
     * icon unchanged.
     */
    private void toggleFlash() {
        try {
            ImageView flash = findViewById(R.id.flash_toggle);
            Camera.Parameters params = camera.getParameters();
            // Only the off mode switches to torch; any other mode, such as torch, auto or on,
            // switches to off.
            if (params.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF)) {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                flash.setImageResource(R.mipmap.bulb_on);
            } else {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                flash.setImageResource(R.mipmap.bulb_off);
            }
            // Changes to the parameters object take effect only once they are written back to the
            // camera.
            camera.setParameters(params);
        } catch(Exception ex) {
            Logger.error(ex);
        }
    }

    public boolean isResultFragmentShowing() {
        return this.isResultFragmentShowing;
    }

    public void showResultFragment(Barcode barcode, Runnable onCloseRunnable) {
        // The flag and callback are set before the transaction is committed; commit schedules the
        // add rather than running it at once.
        this.isResultFragmentShowing = true;
        this.onCloseResultFragment = onCloseRunnable;

        FragmentManager fragmentManager = getSupportFragmentManager();
        FrameLayout frameLayout = findViewById(R.id.result);
        ResultFragment resultFragment = ResultFragment.newInstance(barcode);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.add(frameLayout.getId(), resultFragment);
        transaction.commit();
        resultFragment.trackScreenView();
    }

    /**
     * Returns true only when a fragment sits in the result container. The removal is committed,
     * then the stored callback runs, and only then is the flag cleared.
     */
    public boolean closeResultFragment() {
        boolean result = false;
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment resultFragment = fragmentManager.findFragmentById(R.id.result);
        if (resultFragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(resultFragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            transaction.commit();
            if (this.onCloseResultFragment != null) {
                this.onCloseResultFragment.run();
            }

            this.isResultFragmentShowing = false;
            result = true;
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        // Back first closes a showing result; the default back behaviour runs only when there was
        // nothing to close.
        if (!closeResultFragment()) {
            super.onBackPressed();
        }
    }
}
