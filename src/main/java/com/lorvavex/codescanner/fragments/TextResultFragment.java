/*
 * Shows a plain text barcode, also used for any format without its own screen, with an extra copy
 * button in the content area. Share and copy use the raw value unchanged.
 */
package com.lorvavex.codescanner.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lorvavex.codescanner.R;
import com.lorvavex.codescanner.util.Analytics;

public class TextResultFragment extends ResultFragment {

    public TextResultFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        icon.setImageResource(R.mipmap.icon_text);
        // If the raw value is empty, no row is added, but the copy button is still shown.
        addContentWithLabel(this.container, getString(R.string.label_text), barcode.rawValue);

        this.addButton(this.container, getString(R.string.action_copy), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the header buttons, this copy has no double-tap guard, so each tap copies
                // the text and shows the toast again.
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Data", barcode.rawValue);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getContext(), getString(R.string.msg_data_copied_to_clipboard), Toast.LENGTH_LONG).show();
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

        Analytics.trackScreenView(Analytics.TEXT_RESULT);
    }
}
