/*
 * Shows a URL barcode and opens it in a browser, either by tapping the URL text or by the browse
 * button; both use the same final string. A scheme is added when missing, and that change is
 * written back to the barcode, so later share and copy use it.
 */
package com.lorvavex.codescanner.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lorvavex.codescanner.R;
import com.lorvavex.codescanner.util.Analytics;
import com.lorvavex.codescanner.util.Logger;

public class URLResultFragment extends ResultFragment {

    public URLResultFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        if (!barcode.rawValue.contains("://")) {
            barcode.rawValue = "http://" + barcode.rawValue;
        }
        final String url = barcode.rawValue;

        icon.setImageResource(R.mipmap.icon_url);
        // After the prefix the URL is never empty, so this returns a view rather than null, which
        // the chained call needs.
        addContentWithLabel(this.container, getString(R.string.label_url), url)
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                }
                catch (Exception e) {
                    Toast.makeText(getContext(), getString(R.string.msg_err_open_url), Toast.LENGTH_LONG).show();
                    Logger.error(e);
                }
            }
        });

        this.addButton(this.container, getString(R.string.action_browse), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                }
                catch (Exception e) {
                    Toast.makeText(getContext(), getString(R.string.msg_err_open_url), Toast.LENGTH_LONG).show();
                    Logger.error(e);
                }
            }
        });

        return view;
    }

    @Override
    public String getData() {

        return barcode.rawValue;
    }

    @Override
    public void trackScreenView() {

        Analytics.trackScreenView(Analytics.URL_RESULT);
    }
}
