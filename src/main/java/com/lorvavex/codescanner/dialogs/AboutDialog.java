/*
 * Shows an about dialog with no title bar. It contains the app version and a rich-text paragraph
 * whose links run actions: one opens the store listing and one composes a feedback email. A tap on
 * the dialog's root layout closes it, and each creation of the dialog records a screen view.
 */
package com.lorvavex.codescanner.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lorvavex.codescanner.BuildConfig;
import com.lorvavex.codescanner.R;
import com.lorvavex.codescanner.util.Analytics;
import com.lorvavex.codescanner.util.PackageHelper;
import com.lorvavex.codescanner.util.RichTextHelper;

import java.util.HashMap;
import java.util.Map;

public class AboutDialog extends Dialog {

    public AboutDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Context context = getContext();

        // The no-title feature has to be requested before setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_about);

        View dialog = findViewById(R.id.dialog_about);
        TextView version = findViewById(R.id.version);
        TextView aboutText = findViewById(R.id.about_text);

        version.setText(BuildConfig.VERSION_NAME);


        // The listener sits on the root layout, so a tap that reaches the layout itself dismisses
        // the dialog.
        dialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The keys are the link markers that buildRichTextWithLinks matches in the about text, and
        // each value runs when its link is tapped.
        Map<String, Runnable> linkList = new HashMap<>();

        linkList.put("#rate_app", new Runnable() {

            @Override
            public void run() {

                PackageHelper.openStore(context);
            }
        });

        linkList.put("#feedback", new Runnable() {

            @Override
            public void run() {

                String to = context.getString(R.string.feedback_email);
                String subject = context.getString(R.string.feedback_subject);
                // The feedback template takes three values in order: the app version name, the
                // Android release and the device name.
                String body = String.format(context.getString(R.string.feedback_message), BuildConfig.VERSION_NAME, Build.VERSION.RELEASE, PackageHelper.getDeviceName());

                PackageHelper.sendEmail(context, to, subject, body, context.getString(R.string.action_email_via));
            }
        });

        aboutText.setText(RichTextHelper.buildRichTextWithLinks(context.getString(R.string.para_about), linkList));
        // Without LinkMovementMethod the link spans would still be drawn, but tapping them would
        // do nothing.
        aboutText.setMovementMethod(LinkMovementMethod.getInstance());

        Analytics.trackScreenView(Analytics.ABOUT_SCREEN);

    }
}
