/*
 * Provides the shared base for every scan result screen. A factory picks a subclass from the
 * barcode's value format and passes the barcode through fragment arguments, and onCreate reads it
 * back. onCreateView inflates the common card with close, share and copy buttons. Subclasses call
 * super.onCreateView first, then use the icon and container fields and the add helpers to append
 * rows and action buttons. getData is the single source of text for sharing and copying, and
 * subclasses override it. The type-to-label helpers and formatLabelsAndValues turn barcode fields
 * into display and share text.
 */
package com.lorvavex.codescanner.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lorvavex.codescanner.R;
import com.lorvavex.codescanner.activities.MainActivity;
import com.lorvavex.codescanner.util.MetricHelper;
import com.lorvavex.codescanner.util.StringHelper;
import com.google.android.gms.vision.barcode.Barcode;

import java.util.Date;

public abstract class ResultFragment extends Fragment {

    /**
     * Set in onCreate from the arguments bundle; stays null if the fragment was created without
     * arguments.
     */
    protected Barcode barcode;
    /**
     * The row container in the inflated layout; subclasses append labels, values and buttons to
     * it.
     */
    protected ViewGroup container;
    protected ImageView icon;
    /**
     * Elapsed-realtime timestamps of the last accepted click for each header button, used to drop
     * repeat taps within one second.
     */
    private long copyButtonLastClickTime = 0;
    private long shareButtonLastClickTime = 0;
    private long closeButtonLastClickTime = 0;

    public ResultFragment() {
        // Required empty public constructor
    }

    /**
     * Any value format not listed falls back to the plain text screen. The barcode is stored in
     * the arguments bundle rather than a field, so the framework can restore it when it recreates
     * the fragment.
     */
    public static ResultFragment newInstance(Barcode barcode) {

        ResultFragment fragment;
        switch (barcode.valueFormat) {
            case Barcode.CALENDAR_EVENT:
                fragment = new CalendarResultFragment();
                break;
            case Barcode.CONTACT_INFO:
                fragment = new ContactResultFragment();
                break;
            case Barcode.DRIVER_LICENSE:
                fragment = new DriverLicenseResultFragment();
                break;
            case Barcode.EMAIL:
                fragment = new EmailResultFragment();
                break;
            case Barcode.GEO:
                fragment = new GeoResultFragment();
                break;
            case Barcode.ISBN:
                fragment = new ISBNResultFragment();
                break;
            case Barcode.PHONE:
                fragment = new PhoneResultFragment();
                break;
            case Barcode.PRODUCT:
                fragment = new ProductResultFragment();
                break;
            case Barcode.SMS:
                fragment = new SMSResultFragment();
                break;
            case Barcode.TEXT:
                fragment = new TextResultFragment();
                break;
            case Barcode.URL:
                fragment = new URLResultFragment();
                break;
            case Barcode.WIFI:
                fragment = new WIFIResultFragment();
                break;
            default:
                fragment = new TextResultFragment();
                break;
        }
        Bundle args = new Bundle();
        // The key must match the one read back in onCreate.
        args.putParcelable("barcode", barcode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Text used by share, copy and auto-copy; defaults to the raw value.
     */
    public String getData() {
        return barcode.rawValue;
    }

    /**
     * Each subclass reports its own screen name.
     */
    public abstract void trackScreenView();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            barcode = getArguments().getParcelable("barcode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_result, container, false);
        icon = view.findViewById(R.id.icon);
        // this. is needed because the parameter named container shadows the field.
        this.container = view.findViewById(R.id.container);

        ImageView closeButton = view.findViewById(R.id.close_button);
        // The handler casts the host to MainActivity, so this fragment must be shown inside that
        // activity.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prevent double click
                if (SystemClock.elapsedRealtime() - closeButtonLastClickTime < 1000){
                    return;
                }
                // For example, a tap at 5000 ms is accepted and stored; one at 5600 ms gives 600,
                // under 1000, and is dropped; one at 6100 ms gives 1100 and passes.
                // elapsedRealtime is used because it does not jump when the wall clock is changed.
                closeButtonLastClickTime = SystemClock.elapsedRealtime();

                ((MainActivity) getActivity()).closeResultFragment();
            }
        });

        ImageView shareButton = view.findViewById(R.id.share_button);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prevent double click
                if (SystemClock.elapsedRealtime() - shareButtonLastClickTime < 1000){
                    return;
                }
                shareButtonLastClickTime = SystemClock.elapsedRealtime();

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                // getData is resolved on the subclass, so the shared text matches the result type.
                intent.putExtra(Intent.EXTRA_TEXT, getData());
                intent.setType("text/plain");
                // The chooser shows the app picker every time rather than using a remembered
                // default.
                startActivity(Intent.createChooser(intent, getString(R.string.action_share_via)));
            }
        });

        ImageView copyButton = view.findViewById(R.id.copy_button);
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prevent double click
                if (SystemClock.elapsedRealtime() - copyButtonLastClickTime < 1000){
                    return;
                }
                copyButtonLastClickTime = SystemClock.elapsedRealtime();

                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Data", getData());
                // Replaces whatever was on the clipboard.
                clipboard.setPrimaryClip(clip);

                Toast.makeText(getContext(), getString(R.string.msg_data_copied_to_clipboard), Toast.LENGTH_LONG).show();
            }
        });

        // Copy data to clipboard automatically if preference is enabled
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Defaults to true, so auto-copy is on until the user turns the preference off.
        boolean autoCopy = prefs.getBoolean("pref_copy_to_clipboard", true);
        // Runs on every view creation, so the data is copied again whenever the view is rebuilt.
        if (autoCopy) {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Data", getData());
            clipboard.setPrimaryClip(clip);
        }

        return view;
    }

    /**
     * Adds nothing and returns null when text is null or empty, so callers that use the returned
     * view must pass non-empty text or check for null.
     */
    protected TextView addContentWithLabel(ViewGroup container, String labelText, String text) {

        TextView content = null;
        if (text != null && !text.isEmpty()) {
            addLabel(container, labelText);
            content = addContent(container, text);
        }
        return content;
    }

    /**
     * Same rule for the array form: a null or zero-length array adds nothing and returns null.
     */
    protected TextView addContentWithLabel(ViewGroup container, String labelText, String[] text) {

        TextView content = null;
        if (text != null && text.length > 0) {
            addLabel(container, labelText);
            content = addContent(container, text);
        }
        return content;
    }

    protected TextView addLabel(ViewGroup container, String text) {

        TextView label = new TextView(this.getContext());
        label.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // For example, a label of "Phone" is shown as "Phone:".
        label.setText(text + ":");
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        label.setTextColor(Color.parseColor("#888888"));
        container.addView(label);
        return label;
    }

    protected TextView addContent(ViewGroup container, String text) {

        // Values use darker bold text and may wrap over several lines, which sets them apart from
        // the grey labels.
        TextView view = new TextView(this.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setSingleLine(false);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        view.setTextColor(Color.parseColor("#333333"));
        view.setTypeface(null, Typeface.BOLD);
        container.addView(view);
        return view;
    }

    protected TextView addContent(ViewGroup container, String[] text) {

        TextView view = new TextView(this.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setSingleLine(false);
        // The items are shown one per line.
        view.setText(StringHelper.join(text, "\n"));
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        view.setTextColor(Color.parseColor("#333333"));
        view.setTypeface(null, Typeface.BOLD);
        container.addView(view);
        return view;
    }

    protected Button addButton(ViewGroup container, String text, View.OnClickListener onClickListener) {

        Button button = new Button(this.getContext());
        // LinearLayout params are used so that gravity END aligns the button to the end of the
        // container.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.END;
        // 10 dip is converted to pixels for this device's density.
        params.topMargin = MetricHelper.dipToPixel(this.getContext(), 10);
        button.setLayoutParams(params);
        button.setText(text);
        button.setOnClickListener(onClickListener);
        container.addView(button);
        return button;
    }

    protected ImageView addImage(ViewGroup container, int width, int height) {

        ImageView imageView = new ImageView(this.getContext());
        // Width and height go straight into layout params, so they are pixels or a layout constant
        // such as WRAP_CONTENT.
        imageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        container.addView(imageView);
        return imageView;
    }

    /**
     * Maps the barcode's phone type id to a label; any unlisted id gives the generic phone label.
     */
    protected String getPhoneTypeAsString(int typeId) {

        String result;
        switch (typeId) {
            case Barcode.Phone.WORK:
                result = getString(R.string.label_work);
                break;
            case Barcode.Phone.HOME:
                result = getString(R.string.label_home);
                break;
            case Barcode.Phone.FAX:
                result = getString(R.string.label_fax);
                break;
            case Barcode.Phone.MOBILE:
                result = getString(R.string.label_mobile);
                break;
            default:
                result = getString(R.string.label_tel);
        }
        return result;
    }

    /**
     * Unlisted email type ids fall back to the generic email label.
     */
    protected String getEmailTypeAsString(int typeId) {

        String result;
        switch (typeId) {
            case Barcode.Email.WORK:
                result = getString(R.string.label_work_email);
                break;
            case Barcode.Email.HOME:
                result = getString(R.string.label_home_email);
                break;
            default:
                result = getString(R.string.label_email);
        }
        return result;
    }

    /**
     * Unlisted address type ids fall back to the generic address label.
     */
    protected String getAddressTypeAsString(int typeId) {

        String result;
        switch (typeId) {
            case Barcode.Address.WORK:
                result = getString(R.string.label_work_address);
                break;
            case Barcode.Address.HOME:
                result = getString(R.string.label_home_address);
                break;
            default:
                result = getString(R.string.label_address);
        }
        return result;
    }

    /**
     * Maps WiFi encryption ids; open networks show as none, and any id not listed shows as
     * unknown.
     */
    protected String getEncryptionTypeAsString(int typeId) {

        String result;
        switch (typeId) {
            case Barcode.WiFi.OPEN:
                result = getString(R.string.label_none);
                break;
            case Barcode.WiFi.WPA:
                result = getString(R.string.label_wpa_wpa2);
                break;
            case Barcode.WiFi.WEP:
                result = getString(R.string.label_wep);
                break;
            default:
                result = getString(R.string.label_unknown);
        }
        return result;
    }

    /**
     * Date counts years from 1900, so 2024 becomes 124. The barcode's month runs from 1 to 12 and
     * Date's from 0, so one is taken off. All fields are read in the local time zone.
     */
    protected Date getDateFromCalendarDateTime(Barcode.CalendarDateTime calendarDateTime) {

        return new Date(calendarDateTime.year - 1900, calendarDateTime.month - 1, calendarDateTime.day,
                calendarDateTime.hours, calendarDateTime.minutes, calendarDateTime.seconds);
    }

    /**
     * Takes label and value pairs at even and odd indexes and joins them into lines of label,
     * colon, space and value, each ending in a newline. Pairs whose value is null or empty are
     * dropped. The array needs an even length, or the last read goes past its end. For example,
     * {"To", "555", "Message", ""} gives "To: 555\n", and an input whose values are all empty
     * gives an empty string.
     */
    protected String formatLabelsAndValues(String[] labelAndValues) {

        StringBuilder str = new StringBuilder();
        for (int i = 0; i < labelAndValues.length; i += 2) {
            String label = labelAndValues[i];
            String value = labelAndValues[i + 1];
            if (value == null || value.isEmpty()) {
                continue;
            }
            str.append(label).append(": ").append(value).append("\n");
        }
        return str.toString();
    }
}
