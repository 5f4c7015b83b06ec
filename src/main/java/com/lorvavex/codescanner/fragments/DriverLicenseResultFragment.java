/*
 * Shows the fields decoded from a scanned driver's licence as fourteen labelled rows and returns
 * the same fields as text. Unlike the calendar and contact screens, it adds no action button, only
 * the rows and a screen-view event. Values are passed on exactly as the detector provides them, so
 * dates, gender and the address appear as encoded, with no reformatting. getData lists the same
 * fourteen pairs in the same order, so the text form mirrors the screen.
 */
package com.lorvavex.codescanner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvavex.codescanner.R;
import com.lorvavex.codescanner.util.Analytics;

public class DriverLicenseResultFragment extends ResultFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The base view is built first, so the icon and container exist before any row is added.
        View result = super.onCreateView(inflater, parent, savedInstanceState);

        icon.setImageResource(R.mipmap.icon_driver_license);

        // Rows go in the same order as the pairs in getData, so keep both lists in step when
        // adding or removing a field.
        addContentWithLabel(container, getString(R.string.label_license_no), barcode.driverLicense.licenseNumber);
        addContentWithLabel(container, getString(R.string.label_document_type), barcode.driverLicense.documentType);
        // Issue, expiry and birth dates are shown as the raw strings from the code, not parsed
        // into dates.
        addContentWithLabel(container, getString(R.string.label_issue_date), barcode.driverLicense.issueDate);
        addContentWithLabel(container, getString(R.string.label_issuing_country), barcode.driverLicense.issuingCountry);
        addContentWithLabel(container, getString(R.string.label_expiry_date), barcode.driverLicense.expiryDate);
        addContentWithLabel(container, getString(R.string.label_first_name), barcode.driverLicense.firstName);
        addContentWithLabel(container, getString(R.string.label_middle_name), barcode.driverLicense.middleName);
        addContentWithLabel(container, getString(R.string.label_last_name), barcode.driverLicense.lastName);
        addContentWithLabel(container, getString(R.string.label_gender), barcode.driverLicense.gender);
        addContentWithLabel(container, getString(R.string.label_birth_date), barcode.driverLicense.birthDate);
        addContentWithLabel(container, getString(R.string.label_address_street), barcode.driverLicense.addressStreet);
        addContentWithLabel(container, getString(R.string.label_address_city), barcode.driverLicense.addressCity);
        addContentWithLabel(container, getString(R.string.label_address_state), barcode.driverLicense.addressState);
        addContentWithLabel(container, getString(R.string.label_address_zip), barcode.driverLicense.addressZip);

        return result;
    }

    @Override
    public String getData() {
        // Fourteen label and value pairs in display order, alternating label then value as
        // formatLabelsAndValues reads them.
        return formatLabelsAndValues(new String[] {
                getString(R.string.label_license_no), barcode.driverLicense.licenseNumber,
                getString(R.string.label_document_type), barcode.driverLicense.documentType,
                getString(R.string.label_issue_date), barcode.driverLicense.issueDate,
                getString(R.string.label_issuing_country), barcode.driverLicense.issuingCountry,
                getString(R.string.label_expiry_date), barcode.driverLicense.expiryDate,
                getString(R.string.label_first_name), barcode.driverLicense.firstName,
                getString(R.string.label_middle_name), barcode.driverLicense.middleName,
                getString(R.string.label_last_name), barcode.driverLicense.lastName,
                getString(R.string.label_gender), barcode.driverLicense.gender,
                getString(R.string.label_birth_date), barcode.driverLicense.birthDate,
                getString(R.string.label_address_street), barcode.driverLicense.addressStreet,
                getString(R.string.label_address_city), barcode.driverLicense.addressCity,
                getString(R.string.label_address_state), barcode.driverLicense.addressState,
                getString(R.string.label_address_zip), barcode.driverLicense.addressZip });
    }

    @Override
    public void trackScreenView() {
        // Reports this screen under the driver licence result name.
        Analytics.trackScreenView(Analytics.DRIVER_LICENSE_RESULT);
    }
}
