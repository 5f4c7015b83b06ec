package com.lorvavex.codescanner.fragments;

import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lorvavex.codescanner.R;
import com.lorvavex.codescanner.util.Analytics;
import com.lorvavex.codescanner.util.Logger;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Shows a scanned email code and offers to open it in an email app.
 */
public class EmailResultFragment extends ResultFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, parent, savedInstanceState);
        MailTo mailTo = MailTo.parse(getMailTo());

        icon.setImageResource(R.mipmap.icon_email);

        addContentWithLabel(container, getString(R.string.label_to), mailTo.getTo());
        addContentWithLabel(container, getString(R.string.label_cc), mailTo.getCc());
        addContentWithLabel(container, getString(R.string.label_subject), mailTo.getSubject());
        addContentWithLabel(container, getString(R.string.label_body), mailTo.getBody());

        addButton(container, getString(R.string.action_send), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // ACTION_SENDTO with the mailto URI lets the mail app read recipients,
                    // subject and body itself. Only apps that handle mailto match.
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse(getMailTo()));

                    // The chooser asks the user to pick an email app. A launch failure is caught
                    // and shown as a toast.
                    startActivity(Intent.createChooser(intent, getString(R.string.action_email_via)));
                } catch (Exception ex) {
                    Toast.makeText(getContext(), getString(R.string.msg_err_send_email), Toast.LENGTH_LONG).show();
                    Logger.error(ex);
                }
            }
        });

        return result;
    }

    @Override
    public String getData() {
        // The value is parsed again here rather than stored, so both views always read the same
        // code.
        MailTo mailTo = MailTo.parse(getMailTo());

        return formatLabelsAndValues(new String[] {
                getString(R.string.label_to), mailTo.getTo(),
                getString(R.string.label_cc), mailTo.getCc(),
                getString(R.string.label_subject), mailTo.getSubject(),
                getString(R.string.label_body), mailTo.getBody() });
    }

    /**
     * The code as a mailto URI. Codes in another email encoding, such as MATMSG or a bare address,
     * are rebuilt from the detector's email fields.
     */
    private String getMailTo() {
        if (MailTo.isMailTo(barcode.rawValue))
            return barcode.rawValue;

        Barcode.Email email = barcode.email;
        return "mailto:" + Uri.encode(email.address, "@") + "?subject=" + Uri.encode(email.subject == null ? "" : email.subject)
                + "&body=" + Uri.encode(email.body == null ? "" : email.body);
    }

    @Override
    public void trackScreenView() {
        Analytics.trackScreenView(Analytics.EMAIL_RESULT);
    }

}
