/*
 * Launches other apps and system intents: it opens an installed app or falls back to an app store,
 * sends email, opens links, shares text, and builds a display name for the device. The store
 * fallback tries store apps in an order set by alwaysShowGooglePlayStore and ends at the Play
 * Store web page. The intent-starting methods catch their exceptions and pass them to
 * Logger.error, so callers get no error back.
 */
package com.lorvavex.codescanner.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.pm.PackageInfoCompat;

import java.util.List;

public class PackageHelper {
  /**
   * Runs task only when packageName is installed with a long version code of at least
   * minVersionCode. Otherwise the two-argument openPackage decides: it launches the app if any
   * version is installed, or else opens a store.
   */
  public static void openPackage(Context context, String packageName, int minVersionCode, Runnable task) {
    try {
      PackageManager packageManager = context.getPackageManager();
      boolean installed = false;

      try {
        PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        // Example: installed version 41 with minVersionCode 42 gives installed false, logs a
        // warning and goes to the fallback.
        installed = PackageInfoCompat.getLongVersionCode(packageInfo) >= minVersionCode;
        if (!installed)
          Logger.warn("#: package installed but below minimum version: %s (%d)", packageName, PackageInfoCompat.getLongVersionCode(packageInfo));
      } catch (PackageManager.NameNotFoundException ex) {
        // package not installed, launch store to download it
        Logger.warn("#: package not installed: %s", packageName);
      }

      if (installed)
        task.run();
      else
        openPackage(context, packageName);
    }
    catch (Exception ex) {
      // Also catches exceptions thrown by task, so they are logged instead of reaching the caller.
      Logger.error(ex);
    }
  }

  public static void openPackage(Context context, String packageName) {
    try {
      if (isAppInstalled(context, packageName)) {
        Intent launchIntent;
        PackageManager manager = context.getPackageManager();
        launchIntent = manager.getLaunchIntentForPackage(packageName);
        // getLaunchIntentForPackage returns null for a package with no launcher activity; that
        // case is only logged.
        if (launchIntent != null) {
          context.startActivity(launchIntent);
        }
        else
          Logger.error("error starting activity due to null intent");
      } else { // app not installed, launch store to download app
        openStore(context, packageName);
      }
    } catch (Exception ex) {
      Logger.error(ex);
    }
  }

  public static boolean isAppInstalled(Context context, String appPackage) {
    PackageManager pm = context.getPackageManager();
    boolean installed;
    try {
      // Only whether the lookup succeeds matters; the returned info is discarded.
      pm.getPackageInfo(appPackage, PackageManager.GET_ACTIVITIES);
      installed = true;
    } catch (PackageManager.NameNotFoundException e) {
      installed = false;
    }
    return installed;
  }

  /**
   * These overloads default to this app's own package and to trying the Play Store first.
   */
  public static void openStore(@NonNull Context context) {
    openStore(context, context.getPackageName());
  }

  public static void openStore(@NonNull Context context, boolean alwaysShowGooglePlayStore) {
    openStore(context, context.getPackageName(), alwaysShowGooglePlayStore);
  }

  public static void openStore(@NonNull Context context, String appPackage) {
    openStore(context, appPackage, true);
  }

  public static void openStore(@NonNull Context context, String appPackage, boolean alwaysShowGooglePlayStore) {
    // When true, the order is the Play Store app, then the Huawei AppGallery app, then the Play
    // Store web page; when false, AppGallery comes first. Each step runs only when the previous
    // one returned false.
    if (alwaysShowGooglePlayStore) {
      if (!openGooglePlayStore(context, appPackage)) {
        if (!openHuaweiAppGallery(context, appPackage)) {
          openGooglePlayStoreWebSite(context, appPackage);
        }
      }
    }
    else {
      if (!openHuaweiAppGallery(context, appPackage)) {
        if (!openGooglePlayStore(context, appPackage)) {
          openGooglePlayStoreWebSite(context, appPackage);
        }
      }
    }
  }

  private static boolean openGooglePlayStore(Context context, String appPackage) {
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage));
      // Of all activities that can handle the market URI, only one belonging to
      // com.android.vending is used. It is set as the explicit component, so no chooser appears.
      List<ResolveInfo> otherApps = context.getPackageManager().queryIntentActivities(intent, 0);
      for (ResolveInfo otherApp : otherApps) {
        if (otherApp.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
          Logger.debug("#: opening google play store ..");
          intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage));
          ComponentName componentName = new ComponentName(otherApp.activityInfo.applicationInfo.packageName, otherApp.activityInfo.name);
          // FLAG_ACTIVITY_NEW_TASK lets the activity start from a Context that is not an Activity.
          intent.addFlags(
              Intent.FLAG_ACTIVITY_CLEAR_TOP |
                  Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
                  Intent.FLAG_ACTIVITY_NEW_TASK);
          intent.setComponent(componentName);
          context.startActivity(intent);
          return true;
        }
      }
    } catch (Exception ex) {
      Logger.error(ex);
    }
    // Returned when no matching activity exists or starting it threw, so openStore moves on to the
    // next option.
    return false;
  }

  private static boolean openHuaweiAppGallery(Context context, String appPackage) {
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("appmarket://details?id=" + appPackage));
      List<ResolveInfo> otherApps = context.getPackageManager().queryIntentActivities(intent, 0);
      for (ResolveInfo otherApp : otherApps) {
        // Same approach as openGooglePlayStore, using the appmarket scheme and the
        // com.huawei.appmarket package.
        if (otherApp.activityInfo.applicationInfo.packageName.equals("com.huawei.appmarket")) {
          Logger.debug("#: opening huawei app gallery ..");
          intent = new Intent(Intent.ACTION_VIEW, Uri.parse("appmarket://details?id=" + appPackage));
          ComponentName componentName = new ComponentName(otherApp.activityInfo.applicationInfo.packageName, otherApp.activityInfo.name);
          intent.addFlags(
              Intent.FLAG_ACTIVITY_CLEAR_TOP |
                  Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
                  Intent.FLAG_ACTIVITY_NEW_TASK);
          intent.setComponent(componentName);
          context.startActivity(intent);
          return true;
        }
      }
    } catch (Exception ex) {
      Logger.error(ex);
    }
    return false;
  }

  private static void openGooglePlayStoreWebSite(Context context, String appPackage) {
    try {
      // The last fallback; it needs some app that can view an https link.
      context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage)));
    } catch (Exception ex) {
      Logger.error(ex);
    }
  }

  public static void sendEmail(@NonNull Context context, @Nullable String to, @Nullable String subject, @Nullable String body, @Nullable String title) {
    try {
      Intent intent = new Intent(Intent.ACTION_SENDTO);
      // ACTION_SENDTO with a bare mailto URI limits handlers to email apps. EXTRA_EMAIL expects a
      // String array, hence the one-element array.
      intent.setData(Uri.parse("mailto:"));
      intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
      intent.putExtra(Intent.EXTRA_SUBJECT, subject);
      intent.putExtra(Intent.EXTRA_TEXT, body);
      context.startActivity(Intent.createChooser(intent, title));
    }
    catch (Exception ex){Logger.error(ex);}
  }

  public static void openLink(@NonNull Context context, @NonNull String url) {
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse(url));
      context.startActivity(intent);
    }
    catch (Exception ex){Logger.error(ex);}
  }

  public static void shareApp(Context context, String subject, String body) {
    try {
      Intent share = new Intent();
      share.setAction(Intent.ACTION_SEND);
      share.putExtra(Intent.EXTRA_SUBJECT, subject);
      share.putExtra(Intent.EXTRA_TEXT, body);
      share.setType("text/plain");
      context.startActivity(Intent.createChooser(share, null));
    }
    catch (Exception ex){Logger.error(ex);}
  }

  public static String getDeviceName() {
    String manufacturer = Build.MANUFACTURER;
    String model = Build.MODEL;
    // startsWith is case-sensitive. Examples: manufacturer "Acme" and model "Acme x1" give "Acme
    // X1"; manufacturer "acme" and model "X100" give "Acme X100"; manufacturer "htc" gives "HTC "
    // plus the model.
    if (model.startsWith(manufacturer)) {
      return capitalize(model);
    } else if (manufacturer.equalsIgnoreCase("HTC")) {
      // make sure "HTC" is fully capitalized.
      return "HTC " + model;
    } else {
      return capitalize(manufacturer) + " " + model;
    }
  }

  /**
   * Uppercases the first letter at the start and after each whitespace character; non-letters
   * before that letter don't use up the turn. Example: "1st gen" gives "1St Gen". Null or empty
   * input is returned as is.
   */
  private static String capitalize(String s) {
    if (TextUtils.isEmpty(s)) {
      return s;
    }
    char[] arr = s.toCharArray();
    boolean capitalizeNext = true;
    String phrase = "";
    for (char c : arr) {
      if (capitalizeNext && Character.isLetter(c)) {
        phrase += Character.toUpperCase(c);
        capitalizeNext = false;
        continue;
      } else if (Character.isWhitespace(c)) {
        capitalizeNext = true;
      }
      phrase += c;
    }
    return phrase;
  }
}
