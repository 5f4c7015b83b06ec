/*
 * Builds the result screen for a scanned Wi-Fi code. After the base class creates the view, it
 * sets the Wi-Fi icon and passes the SSID, password and encryption type, each with its label, to
 * addContentWithLabel on the inherited container. A button copies the password to the clipboard
 * and then opens the system Wi-Fi settings. getData gives the same three pairs to
 * formatLabelsAndValues, and trackScreenView reports the screen as Analytics.WIFI_RESULT.
 */
package com.lorvavex.codescanner.fragments;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorvavex.codescanner.R;
import com.lorvavex.codescanner.util.Analytics;
import com.lorvavex.codescanner.util.Logger;

public class WIFIResultFragment extends ResultFragment {
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @SuppressLint({"InflateParams", "DefaultLocale"}) @Nullable @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
      savedInstanceState) {
    // The base class builds the view first, and that view is returned unchanged at the end; the
    // steps below only work on inherited fields.
    View view = super.onCreateView(inflater, container, savedInstanceState);

    icon.setImageResource(R.mipmap.icon_wifi);

    addContentWithLabel(this.container, getString(R.string.label_ssid), barcode.wifi.ssid);
    addContentWithLabel(this.container, getString(R.string.label_password), barcode.wifi.password);
    addContentWithLabel(this.container, getString(R.string.label_encryption_type), getEncryptionTypeAsString(barcode.wifi.encryptionType));

    addButton(this.container, getString(R.string.action_go_connect), new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The password is copied before the settings screen opens, so it can be pasted there.
        ClipboardManager cb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        cb.setPrimaryClip(ClipData.newPlainText("Password", barcode.wifi.password));
        Toast.makeText(getContext(),getString(R.string.msg_password_copied_to_clipboard), Toast.LENGTH_LONG).show();

        // If no screen handles the settings action, startActivity throws. The user then gets an
        // error toast, the exception is logged, and the password stays on the clipboard.
        try {
          startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
        catch (Exception ex) {
          Toast.makeText(getContext(),getString(R.string.msg_err_open_wifi_settings), Toast.LENGTH_LONG).show();
          Logger.error(ex);
        }
      }
    });

    return view;
  }

  @Override public String getData() {
    // Pairs alternate label and value, in the same order as the rows added in onCreateView.
    return formatLabelsAndValues(new String[] {
      getString(R.string.label_ssid), barcode.wifi.ssid
      , getString(R.string.label_password), barcode.wifi.password
      , getString(R.string.label_encryption_type), getEncryptionTypeAsString(barcode.wifi.encryptionType)
    });
  }

  @Override
  public void trackScreenView() {
    Analytics.trackScreenView(Analytics.WIFI_RESULT);
  }
}
