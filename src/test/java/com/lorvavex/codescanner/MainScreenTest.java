/*
 * Robolectric tests of the main screen, running on the phone set up in AppTestCase. They cover the
 * views and menu on start, analytics and log output, and camera permission handling. They also
 * cover missing or busy camera hardware, the flash toggle, the menu actions, the settings screen
 * and the about dialog. Each test starts MainActivity itself. Some tests first change the phone's
 * setup, which must happen before startMain because the activity checks hardware and permission
 * while it is created. Started activities are not launched; they are read back one at a time
 * through nextStarted.
 */
package com.lorvavex.codescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.lorvavex.codescanner.activities.MainActivity;
import com.lorvavex.codescanner.activities.SettingsActivity;
import com.lorvavex.codescanner.application.App;
import com.lorvavex.codescanner.views.CameraPreview;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test gets a fresh phone from setUpPhone, so a permission or feature changed in one test
 * does not carry over.
 */
public class MainScreenTest extends AppTestCase {
    @Test
    public void startsWithToolbarMenuScanFramePreviewFlashAndAd() {
        assertTrue(app instanceof App);
        startMain();

        assertNotNull(activity.getSupportActionBar());
        // Six matches the menu items the other tests click: more apps, privacy policy, share,
        // exit, settings and about.
        assertEquals(6, shadowOf(activity).getOptionsMenu().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hover_view).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.barcode_hover_view).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.flash_toggle).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.grant_permission_msg).getVisibility());
        // The preview view is added as the first child of the camera_preview frame, not declared
        // in the layout under that id.
        assertTrue(((ViewGroup) activity.findViewById(R.id.camera_preview)).getChildAt(0) instanceof CameraPreview);
        assertTrue(activity.findViewById(R.id.ad_banner) instanceof AdView);
    }

    @Test
    public void reportsScreenViewAndLogsWithCallerInFront() {
        startMain();
        // Analytics screen views are logged under the FirebaseAnalytics tag as "screen_view
        // screen_name=" followed by the screen's name.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.equals("screen_view screen_name=Main")));
        // Logger puts the calling class and method in front of each message. The expected text
        // therefore names the lambda inside MainActivity.onCreate that reported ads ready, not
        // Logger.
        assertTrue(ShadowLog.getLogsForTag("CodeScanner").stream()
                .anyMatch(log -> log.msg.equals("MainActivity.lambda$onCreate$0(): mobile ads initialized.")));
    }

    @Test
    public void asksForCameraPermissionAndRestartsOnGrant() {
        // This overrides the grant made in setUpPhone, so the activity must ask and hide the
        // scanning views.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        startMain();

        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(View.GONE, activity.findViewById(R.id.hover_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.flash_toggle).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.grant_permission_msg).getVisibility());

        // A denial only shows a toast; the activity stays open so the user can try again.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.msg_require_camera_permission), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // On a grant the activity finishes and starts a new MainActivity, as the next two
        // assertions show.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void saysSoWithoutCameraHardware() {
        // Permission is also denied here. The null request below shows the hardware check comes
        // first and stops before asking.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        startMain();
        assertEquals(app.getString(R.string.msg_require_camera), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    /** A camera that another app holds: opening it fails, as on a phone. */
    @Implements(Camera.class)
    public static class ShadowBusyCamera {
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = ShadowBusyCamera.class)
    public void saysSoWhenCameraIsInUse() {
        startMain();
        assertEquals(app.getString(R.string.msg_camera_in_use), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void flashButtonTogglesTorchAndBulb() {
        startMain();
        ImageView flash = activity.findViewById(R.id.flash_toggle);
        Camera camera = Camera.open();

        // The first click yields off and the second yields torch, so each click flips the mode,
        // and the bulb icon follows it.
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertEquals(R.mipmap.bulb_off, shadowOf(flash.getDrawable()).getCreatedFromResId());

        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertEquals(R.mipmap.bulb_on, shadowOf(flash.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void menuLinksOpenBrowserShareAndExit() {
        startMain();
        shadowOf(activity).clickMenuItem(R.id.action_more_apps);
        assertEquals(app.getString(R.string.url_more_apps), nextStarted().getDataString());
        shadowOf(activity).clickMenuItem(R.id.action_privacy_policy);
        assertEquals(app.getString(R.string.url_privacy_policy), nextStarted().getDataString());

        shadowOf(activity).clickMenuItem(R.id.action_share);
        // The share action starts a chooser, so the send intent itself is read from EXTRA_INTENT.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(app.getString(R.string.url_app_playstore)));

        shadowOf(activity).clickMenuItem(R.id.action_exit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsShowDefaultsAndCopyOnOpenCanBeSwitchedOff() throws Exception {
        startMain();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent intent = nextStarted();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // The intent captured above is used to build SettingsActivity by hand, because Robolectric
        // records started activities but does not launch them.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();

        // The defaults checked here are copy on, beep off and auto-open on. Other tests rely on
        // the copy and auto-open defaults.
        CheckBoxPreference copy = (CheckBoxPreference) settings.findPreference("pref_copy_to_clipboard");
        assertTrue(copy.isChecked());
        assertFalse(((CheckBoxPreference) settings.findPreference("pref_beep")).isChecked());
        assertTrue(((CheckBoxPreference) settings.findPreference("pref_auto_open_url")).isChecked());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.equals("screen_view screen_name=Settings")));

        // Unchecking writes straight through to the default SharedPreferences, so the result page
        // opened next reads false and leaves the clipboard empty.
        copy.setChecked(false);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_copy_to_clipboard", true));
        show("not copied");
        assertFalse(clipboard().hasPrimaryClip());
    }

    @Test
    public void aboutShowsVersionRatesSendsFeedbackAndClosesOnTap() {
        startMain();
        shadowOf(activity).clickMenuItem(R.id.action_about);
        Dialog about = ShadowDialog.getLatestDialog();
        assertEquals("1.0.6", ((TextView) about.findViewById(R.id.version)).getText().toString());

        TextView text = about.findViewById(R.id.about_text);
        // The about text carries exactly two links: the first opens the store page and the second
        // composes feedback mail.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(text);
        assertEquals(app.getString(R.string.url_app_playstore), nextStarted().getDataString());

        links[1].onClick(text);
        Intent email = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        // The mail intent has a bare mailto: URI. The address travels in EXTRA_EMAIL and the body
        // includes the version.
        assertEquals("mailto:", email.getDataString());
        assertEquals(app.getString(R.string.feedback_email), email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("1.0.6"));

        // Tapping anywhere on the dialog's root view dismisses it.
        about.findViewById(R.id.dialog_about).performClick();
        assertFalse(about.isShowing());
    }
}
