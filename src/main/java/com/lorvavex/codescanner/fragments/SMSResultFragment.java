/*
 * Shows an SMS barcode's recipient and message, with a send button that opens a messaging app with
 * both filled in. Shared and copied text lists the same two fields, each on its own labelled line.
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

public class SMSResultFragment extends ResultFragment {

    public SMSResultFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        icon.setImageResource(R.mipmap.icon_sms);
        // Either row is skipped when its value is null or empty.
        addContentWithLabel(this.container, getString(R.string.label_to), barcode.sms.phoneNumber);
        addContentWithLabel(this.container, getString(R.string.label_message), barcode.sms.message);
        this.addButton(this.container, getString(R.string.action_send), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The smsto scheme carries the number; the message travels separately in the
                    // sms_body extra, which messaging apps read to prefill the text.
                    Uri uri = Uri.parse("smsto:" + barcode.sms.phoneNumber);
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    intent.putExtra("sms_body", barcode.sms.message);
                    startActivity(intent);
                }
                catch (Exception e) {
                    Toast.makeText(getContext(), getString(R.string.msg_err_send_sms), Toast.LENGTH_LONG).show();
                    Logger.error(e);
                }
            }
        });

        return view;
    }

    @Override
    public String getData() {

        // An empty message is dropped; for example, number 555 with no message yields just the To
        // line.
        return formatLabelsAndValues(new String[] {
                getString(R.string.label_to), barcode.sms.phoneNumber,
                getString(R.string.label_message), barcode.sms.message
        });
    }

    @Override
    public void trackScreenView() {

        Analytics.trackScreenView(Analytics.SMS_RESULT);
    }
}
