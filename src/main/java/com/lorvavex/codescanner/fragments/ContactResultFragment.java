/*
 * Shows a scanned contact card as labelled rows and offers to insert it into the device's
 * contacts. Name, title and organisation come first. Then come one row per address, phone, email
 * and URL, each labelled with a type string. The add button builds an ACTION_INSERT intent from
 * the same data. That intent has room for only one postal address, three phones and three emails,
 * so any further entries are left out. Private helpers translate the scanner's type codes into
 * contacts-provider type constants and fall back for any other code, and getData gives the same
 * fields as text in the screen's order.
 */
package com.lorvavex.codescanner.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lorvavex.codescanner.R;
import com.lorvavex.codescanner.util.Analytics;
import com.lorvavex.codescanner.util.Logger;
import com.lorvavex.codescanner.util.StringHelper;
import com.google.android.gms.vision.barcode.Barcode;

public class ContactResultFragment extends ResultFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The base view is built first, so the icon and container exist before rows are added.
        View result = super.onCreateView(inflater, parent, savedInstanceState);


        icon.setImageResource(R.mipmap.icon_contact);


        // These three fixed fields come first, matching the order of getData.
        addContentWithLabel(container, getString(R.string.label_name), barcode.contactInfo.name.formattedName);
        addContentWithLabel(container, getString(R.string.label_title), barcode.contactInfo.title);
        addContentWithLabel(container, getString(R.string.label_organization), barcode.contactInfo.organization);

        // Each address gets one row, and its addressLines array is passed whole as the value.
        for (Barcode.Address address: barcode.contactInfo.addresses) {
            addContentWithLabel(container, getAddressTypeAsString(address.type), address.addressLines);
        }

        // Each phone, email and URL gets its own row, labelled by its type, so a card with two
        // phones shows two phone rows.
        for (Barcode.Phone phone: barcode.contactInfo.phones) {
            addContentWithLabel(container, getPhoneTypeAsString(phone.type), phone.number);
        }

        for (Barcode.Email email: barcode.contactInfo.emails) {
            addContentWithLabel(container, getEmailTypeAsString(email.type), email.address);
        }

        for (String url: barcode.contactInfo.urls) {
            addContentWithLabel(container, getString(R.string.label_url), url);
        }


        // The listener reads barcode when it is tapped, building the intent then rather than while
        // the view is created.
        addButton(container, getString(R.string.action_add_to_contact), new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    // ACTION_INSERT with the contacts content type opens a new-contact form
                    // prefilled from the extras below.
                    Intent intent = new Intent(Intent.ACTION_INSERT);
                    intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                    intent.putExtra(ContactsContract.Intents.Insert.NAME, barcode.contactInfo.name.formattedName);

                    // Title and organisation are added only when they have text, so blank values
                    // are not put into the form.
                    if (barcode.contactInfo.title != null && !barcode.contactInfo.title.isEmpty())
                        intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, barcode.contactInfo.title);

                    if (barcode.contactInfo.organization != null && !barcode.contactInfo.organization.isEmpty())
                        intent.putExtra(ContactsContract.Intents.Insert.COMPANY, barcode.contactInfo.organization);

                    // The insert extras hold one postal address, so only the first scanned address
                    // is sent.
                    if (barcode.contactInfo.addresses.length > 0) {

                        Barcode.Address address = barcode.contactInfo.addresses[0];
                        StringBuilder builder = new StringBuilder();
                        // Each line is followed by a newline, the last one included. For example,
                        // lines "1 Main St" and "Springfield" give "1 Main St\nSpringfield\n".
                        for (String line: address.addressLines) {
                            builder.append(line).append("\n");
                        }

                        intent.putExtra(ContactsContract.Intents.Insert.POSTAL, builder.toString());
                        // Home and work address types carry across, and any other type is saved as
                        // other.
                        intent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, getContactsContractAddressType(address.type));
                    }

                    // The insert extras offer primary, secondary and tertiary phones, so at most
                    // three are sent. With five scanned phones, indexes 0 to 2 are used and 3 and
                    // 4 are dropped, and the switch picks the extra pair by position.
                    for (int i = 0; i < 3 && i < barcode.contactInfo.phones.length; i++) {
                        Barcode.Phone phone = barcode.contactInfo.phones[i];

                        switch (i) {
                            case 0:
                                intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone.number);
                                intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, getContactsContractPhoneType(phone.type));
                                break;

                            case 1:
                                intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, phone.number);
                                intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, getContactsContractPhoneType(phone.type));
                                break;

                            case 2:
                                intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, phone.number);
                                intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE, getContactsContractPhoneType(phone.type));
                                break;
                        }
                    }

                    // Emails follow the same three-slot rule as phones, each position filling its
                    // own extra pair.
                    for (int i = 0; i < 3 && i < barcode.contactInfo.emails.length; i++) {
                        Barcode.Email email = barcode.contactInfo.emails[i];

                        switch (i) {
                            case 0:
                                intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email.address);
                                intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, getContactsContractEmailType(email.type));
                                break;

                            case 1:
                                intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL, email.address);
                                intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL_TYPE, getContactsContractEmailType(email.type));
                                break;

                            case 2:
                                intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_EMAIL, email.address);
                                intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_EMAIL_TYPE, getContactsContractEmailType(email.type));
                                break;
                        }
                    }

                    startActivity(intent);

                } catch (Exception ex) {
                    // Any failure, such as no app able to handle the insert, shows a toast and is
                    // logged instead of crashing.
                    Toast.makeText(getContext(), getString(R.string.msg_err_add_to_contact), Toast.LENGTH_LONG).show();
                    Logger.error(ex);
                }
            }
        });

        return result;
    }

    @Override
    public String getData() {
        // The text is built up piece by piece, because the number of address, phone, email and URL
        // pairs differs from card to card.
        StringBuilder builder = new StringBuilder();

        builder.append(formatLabelsAndValues(new String[] {
                getString(R.string.label_name), barcode.contactInfo.name.formattedName,
                getString(R.string.label_title), barcode.contactInfo.title,
                getString(R.string.label_organization), barcode.contactInfo.organization }));

        for (Barcode.Address address: barcode.contactInfo.addresses) {
            // Address lines are joined with newlines here, while the on-screen row receives the
            // array itself.
            builder.append(formatLabelsAndValues(new String[] {
                    getAddressTypeAsString(address.type), StringHelper.join(address.addressLines, "\n") }));
        }

        // Each phone, email and URL becomes its own label and value pair, in the same order as the
        // screen rows.
        for (Barcode.Phone phone: barcode.contactInfo.phones) {
            builder.append(formatLabelsAndValues(new String[] {
                    getPhoneTypeAsString(phone.type), phone.number }));
        }

        for (Barcode.Email email: barcode.contactInfo.emails) {
            builder.append(formatLabelsAndValues(new String[] {
                    getEmailTypeAsString(email.type), email.address }));
        }

        for (String url: barcode.contactInfo.urls) {
            builder.append(formatLabelsAndValues(new String[] {
                    getString(R.string.label_url), url }));
        }

        return builder.toString();
    }

    @Override
    public void trackScreenView() {

        // Reports this screen under the contact result name.
        Analytics.trackScreenView(Analytics.CONTACT_RESULT);
    }

    /**
     * Maps the scanner's address type to a StructuredPostal type. WORK and HOME map directly, and
     * every other code becomes TYPE_OTHER.
     */
    private int getContactsContractAddressType(int locationType) {

        switch (locationType) {
            case Barcode.Address.WORK:
                return ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK;

            case Barcode.Address.HOME:
                return ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME;

            default:
                return ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER;
        }
    }

    /**
     * Maps the scanner's email type. WORK and HOME map directly, and every other code becomes
     * TYPE_OTHER.
     */
    private int getContactsContractEmailType(int emailType) {

        switch (emailType) {
            case Barcode.Email.WORK:
                return ContactsContract.CommonDataKinds.Email.TYPE_WORK;

            case Barcode.Email.HOME:
                return ContactsContract.CommonDataKinds.Email.TYPE_HOME;

            default:
                return ContactsContract.CommonDataKinds.Email.TYPE_OTHER;
        }
    }

    /**
     * Maps the scanner's phone type. WORK, HOME and MOBILE map directly, and FAX becomes a work
     * fax. Every other code becomes TYPE_MAIN rather than other.
     */
    private int getContactsContractPhoneType(int phoneType) {

        switch (phoneType) {
            case Barcode.Phone.WORK:
                return ContactsContract.CommonDataKinds.Phone.TYPE_WORK;

            case Barcode.Phone.HOME:
                return ContactsContract.CommonDataKinds.Phone.TYPE_HOME;

            case Barcode.Phone.FAX:
                return ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK;

            case Barcode.Phone.MOBILE:
                return ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;

            default:
                return ContactsContract.CommonDataKinds.Phone.TYPE_MAIN;
        }
    }
}
