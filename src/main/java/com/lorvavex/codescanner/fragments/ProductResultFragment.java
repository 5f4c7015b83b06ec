/*
 * Shows a product barcode's raw value and a button that opens a web search for it. The search URL
 * is built inside the click handler from the raw value. The raw value alone is what the base class
 * shares or copies.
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

import java.net.URLEncoder;

public class ProductResultFragment extends ResultFragment {

    public ProductResultFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        icon.setImageResource(R.mipmap.icon_product);
        addContentWithLabel(this.container, getString(R.string.label_product_id), barcode.rawValue);

        this.addButton(this.container, getString(R.string.action_search), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The value is URL-encoded so spaces and reserved characters don't break the
                    // query; for example "12 34" becomes "12+34".
                    String url = "https://www.google.com.sg#q=product+" + URLEncoder.encode(barcode.rawValue);
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                }
                catch (Exception e) {
                    // Reached when the browser intent can't be started, for example when no app
                    // handles it.
                    Toast.makeText(getContext(), getString(R.string.msg_err_search_product), Toast.LENGTH_LONG).show();
                    Logger.error(e);
                }
            }
        });

        return view;
    }

    @Override
    public String getData() {

        // Unlike most result types, no label is added, so shared text is just the code.
        return barcode.rawValue;
    }

    @Override
    public void trackScreenView() {

        Analytics.trackScreenView(Analytics.PRODUCT_RESULT);
    }
}
