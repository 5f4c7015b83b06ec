/*
 * Builds the result page for a location code on top of ResultFragment. After the base view is
 * inflated, it sets the location icon and adds latitude and longitude rows and a Map button to the
 * inherited container. The button starts an ACTION_VIEW intent for a geo: URI. If starting it
 * throws, the page shows a toast and logs the error. getData returns the same two label and value
 * pairs as formatted text.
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

/**
 * Result page for location barcodes: latitude and longitude, plus a button that opens the place
 * in a maps app.
 */
public class GeoResultFragment extends ResultFragment {

    public GeoResultFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        icon.setImageResource(R.mipmap.icon_geo);
        // this.container is the inherited layout field, not the container parameter of this
        // method, so the rows go inside the page.
        addContentWithLabel(this.container, getString(R.string.label_latitude), String.valueOf(barcode.geoPoint.lat));
        addContentWithLabel(this.container, getString(R.string.label_longitude), String.valueOf(barcode.geoPoint.lng));
        this.addButton(this.container, getString(R.string.action_map), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The doubles are joined in their Double.toString form, so 48.8584 and 2.2945
                    // give geo:48.8584,2.2945.
                    Uri uri = Uri.parse("geo:" + barcode.geoPoint.lat + "," + barcode.geoPoint.lng);
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
                catch (Exception e) {
                    Toast.makeText(getContext(), getString(R.string.msg_err_open_map), Toast.LENGTH_LONG).show();
                    Logger.error(e);
                }
            }
        });

        return view;
    }

    @Override
    public String getData() {

        return formatLabelsAndValues(new String[] {
                getString(R.string.label_latitude), String.valueOf(barcode.geoPoint.lat),
                getString(R.string.label_longitude), String.valueOf(barcode.geoPoint.lng)
        });
    }

    @Override
    public void trackScreenView() {

        Analytics.trackScreenView(Analytics.GEO_RESULT);
    }
}
