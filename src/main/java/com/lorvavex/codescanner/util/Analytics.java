/*
 * Sends screen-view events to Firebase Analytics. initialize stores the shared FirebaseAnalytics
 * instance, and trackScreenView logs a SCREEN_VIEW event that carries the screen name, such as one
 * of the constants below.
 */
package com.lorvavex.codescanner.util;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics {
  public static final String MAIN_SCREEN = "Main";
  public static final String ABOUT_SCREEN = "About";
  public static final String SETTINGS_SCREEN = "Settings";
  public static final String WIFI_RESULT = "WIFI Content";
  public static final String PRODUCT_RESULT = "Product Content";
  public static final String ISBN_RESULT = "ISBN Content";
  public static final String EMAIL_RESULT = "Email Content";
  public static final String PHONE_RESULT = "Phone Content";
  public static final String SMS_RESULT = "SMS Content";
  public static final String TEXT_RESULT = "Text Content";
  public static final String CONTACT_RESULT = "Contact Content";
  public static final String CALENDAR_RESULT = "Calendar Content";
  public static final String GEO_RESULT = "Geo Content";
  public static final String URL_RESULT = "URL Content";
  public static final String DRIVER_LICENSE_RESULT = "Driver License Content";

  /**
   * Stays null until initialize succeeds. While it is null, trackScreenView returns at once, so
   * calls made before initialize, or after a failed initialize, are dropped.
   */
  private static FirebaseAnalytics fa;

  /**
   * A failure is logged and leaves fa unchanged, so tracking stays off unless a later call
   * succeeds.
   */
  public static void initialize(Context context) {
    try {
      fa = FirebaseAnalytics.getInstance(context);
    } catch (Exception ex) {
      Logger.error("error initializing analytics: %s", ex.getMessage());
    }
  }

  public static void trackScreenView(String screenName) {
    if (fa == null)
      return;

    Bundle params = new Bundle();
    params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
    fa.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
  }
}
