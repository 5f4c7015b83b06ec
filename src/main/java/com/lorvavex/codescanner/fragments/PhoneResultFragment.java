/*
 * Shows a phone-number barcode with a label for its number type and a button that opens the dialer
 * with the number filled in. The base class builds the header; this class adds one content pair
 * and supplies share and copy text in the same label-and-value form.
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

public class PhoneResultFragment extends ResultFragment {

    public PhoneResultFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        icon.setImageResource(R.mipmap.icon_phone);
        // The label comes from the number's type, such as mobile or work, and falls back to a
        // generic phone label for other ids.
        addContentWithLabel(this.container, getPhoneTypeAsString(barcode.phone.type), barcode.phone.number);
        this.addButton(this.container, getString(R.string.action_dial), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Uri uri = Uri.parse("tel:" + barcode.phone.number);
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // has to place the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(uri);
                    startActivity(intent);
                }
                catch (Exception e) {
                    // Shown when starting the dialer throws, for example when no app handles the
                    // intent.
                    Toast.makeText(getContext(), getString(R.string.msg_err_open_dialer), Toast.LENGTH_LONG).show();
                    Logger.error(e);
                }
            }
        });

        return view;
    }

    @Override
    public String getData() {

        return formatLabelsAndValues(new String[] {
                getPhoneTypeAsString(barcode.phone.type), barcode.phone.number,
        });
    }

    @Override
    public void trackScreenView() {

        Analytics.trackScreenView(Analytics.PHONE_RESULT);
    }
}
