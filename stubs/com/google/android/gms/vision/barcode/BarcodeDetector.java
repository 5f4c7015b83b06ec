// Stand-in for Google Play services' vision API, which decodes only inside Play services on a
// phone: decodes the frame's bitmap with ZXing and fills a Barcode from ZXing's ResultParser.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.CalendarParsedResult;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.SMSParsedResult;
import com.google.zxing.client.result.TelParsedResult;
import com.google.zxing.client.result.WifiParsedResult;
import com.google.zxing.common.HybridBinarizer;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BarcodeDetector {
    private BarcodeDetector() {
    }

    /**
     * Always true here, whereas the Play services detector can report false while its native
     * library is not yet available on the device.
     */
    public boolean isOperational() {
        return true;
    }

    /**
     * ZXing holds nothing between frames, so there is nothing to free.
     */
    public void release() {
    }

    /**
     * Holds one Barcode when the frame's bitmap holds a code, none otherwise.
     */
    public SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> barcodes = new SparseArray<>();
        Bitmap bitmap = frame.getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            Result result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))),
                    Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
            // At most one code is read per frame and it always goes under key 0, whereas the Play
            // services detector can return several codes from one frame.
            barcodes.append(0, toBarcode(result));
        } catch (NotFoundException ignored) {
            // no code in this frame
        }
        return barcodes;
    }

    private static Barcode toBarcode(Result result) {
        Barcode barcode = new Barcode();
        String text = result.getText();
        barcode.rawValue = text;
        barcode.valueFormat = Barcode.TEXT;
        if (result.getBarcodeFormat() == BarcodeFormat.PDF_417 && text.startsWith("@") && text.contains("ANSI ")) {
            barcode.valueFormat = Barcode.DRIVER_LICENSE;
            barcode.driverLicense = toDriverLicense(text);
            return barcode;
        }

        ParsedResult parsed = ResultParser.parseResult(result);
        switch (parsed.getType()) {
            case URI:
                // URL codes get only their format and rawValue here; the Play services detector
                // also fills a url field, which this Barcode does not have.
                barcode.valueFormat = Barcode.URL;
                break;
            case EMAIL_ADDRESS:
                EmailAddressParsedResult email = (EmailAddressParsedResult) parsed;
                barcode.valueFormat = Barcode.EMAIL;
                barcode.email = new Barcode.Email();
                barcode.email.address = email.getTos() != null ? email.getTos()[0] : null;
                barcode.email.subject = email.getSubject();
                barcode.email.body = email.getBody();
                break;
            case ISBN:
                barcode.valueFormat = Barcode.ISBN;
                break;
            case PRODUCT:
                barcode.valueFormat = Barcode.PRODUCT;
                break;
            case TEL:
                barcode.valueFormat = Barcode.PHONE;
                barcode.phone = new Barcode.Phone();
                barcode.phone.number = ((TelParsedResult) parsed).getNumber();
                break;
            case SMS:
                SMSParsedResult sms = (SMSParsedResult) parsed;
                barcode.valueFormat = Barcode.SMS;
                barcode.sms = new Barcode.Sms();
                barcode.sms.phoneNumber = sms.getNumbers()[0];
                barcode.sms.message = sms.getBody();
                break;
            case WIFI:
                WifiParsedResult wifi = (WifiParsedResult) parsed;
                barcode.valueFormat = Barcode.WIFI;
                barcode.wifi = new Barcode.WiFi();
                barcode.wifi.ssid = wifi.getSsid();
                barcode.wifi.password = wifi.getPassword();
                barcode.wifi.encryptionType = toEncryptionType(wifi.getNetworkEncryption());
                break;
            case GEO:
                GeoParsedResult geo = (GeoParsedResult) parsed;
                barcode.valueFormat = Barcode.GEO;
                barcode.geoPoint = new Barcode.GeoPoint();
                barcode.geoPoint.lat = geo.getLatitude();
                barcode.geoPoint.lng = geo.getLongitude();
                break;
            case ADDRESSBOOK:
                barcode.valueFormat = Barcode.CONTACT_INFO;
                barcode.contactInfo = toContactInfo((AddressBookParsedResult) parsed);
                break;
            case CALENDAR:
                CalendarParsedResult calendar = (CalendarParsedResult) parsed;
                barcode.valueFormat = Barcode.CALENDAR_EVENT;
                barcode.calendarEvent = new Barcode.CalendarEvent();
                barcode.calendarEvent.summary = calendar.getSummary();
                barcode.calendarEvent.description = calendar.getDescription();
                barcode.calendarEvent.location = calendar.getLocation();
                barcode.calendarEvent.organizer = calendar.getOrganizer();
                Matcher status = Pattern.compile("(?m)^STATUS:(.*?)\\r?$").matcher(text);
                barcode.calendarEvent.status = status.find() ? status.group(1) : null;
                barcode.calendarEvent.start = toDateTime(calendar.getStartTimestamp());
                long end = calendar.getEndTimestamp();
                barcode.calendarEvent.end = toDateTime(end < 0 ? calendar.getStartTimestamp() : end);
                break;
            default:
                break;
        }
        return barcode;
    }

    private static int toEncryptionType(String encryption) {
        if (encryption == null || encryption.isEmpty() || encryption.equalsIgnoreCase("nopass"))
            return Barcode.WiFi.OPEN;
        if (encryption.equalsIgnoreCase("WEP"))
            return Barcode.WiFi.WEP;
        if (encryption.toUpperCase().startsWith("WPA"))
            return Barcode.WiFi.WPA;
        return 0;
    }

    /**
     * Work 1 and home 2, as for addresses and emails; phones also fax 3 and mobile 4; 0 unknown.
     */
    private static int toType(String type) {
        String upper = type == null ? "" : type.toUpperCase();
        if (upper.contains("FAX"))
            return Barcode.Phone.FAX;
        if (upper.contains("CELL") || upper.contains("MOBILE"))
            return Barcode.Phone.MOBILE;
        if (upper.contains("WORK"))
            return Barcode.Phone.WORK;
        if (upper.contains("HOME"))
            return Barcode.Phone.HOME;
        return 0;
    }

    private static String typeAt(String[] types, int i) {
        return types != null && i < types.length ? types[i] : null;
    }

    private static Barcode.ContactInfo toContactInfo(AddressBookParsedResult contact) {
        Barcode.ContactInfo info = new Barcode.ContactInfo();
        info.name = new Barcode.PersonName();
        info.name.formattedName = contact.getNames() != null ? contact.getNames()[0] : null;
        info.title = contact.getTitle();
        info.organization = contact.getOrg();

        String[] addresses = contact.getAddresses() != null ? contact.getAddresses() : new String[0];
        info.addresses = new Barcode.Address[addresses.length];
        for (int i = 0; i < addresses.length; i++) {
            info.addresses[i] = new Barcode.Address();
            info.addresses[i].type = toType(typeAt(contact.getAddressTypes(), i));
            info.addresses[i].addressLines = addresses[i].split("\n");
        }

        String[] phones = contact.getPhoneNumbers() != null ? contact.getPhoneNumbers() : new String[0];
        info.phones = new Barcode.Phone[phones.length];
        for (int i = 0; i < phones.length; i++) {
            info.phones[i] = new Barcode.Phone();
            info.phones[i].type = toType(typeAt(contact.getPhoneTypes(), i));
            info.phones[i].number = phones[i];
        }

        String[] emails = contact.getEmails() != null ? contact.getEmails() : new String[0];
        info.emails = new Barcode.Email[emails.length];
        for (int i = 0; i < emails.length; i++) {
            info.emails[i] = new Barcode.Email();
            info.emails[i].type = toType(typeAt(contact.getEmailTypes(), i));
            info.emails[i].address = emails[i];
        }

        info.urls = contact.getURLs() != null ? contact.getURLs() : new String[0];
        return info;
    }

    private static Barcode.CalendarDateTime toDateTime(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        Barcode.CalendarDateTime dateTime = new Barcode.CalendarDateTime();
        dateTime.year = calendar.get(Calendar.YEAR);
        dateTime.month = calendar.get(Calendar.MONTH) + 1;
        dateTime.day = calendar.get(Calendar.DAY_OF_MONTH);
        dateTime.hours = calendar.get(Calendar.HOUR_OF_DAY);
        dateTime.minutes = calendar.get(Calendar.MINUTE);
        dateTime.seconds = calendar.get(Calendar.SECOND);
        return dateTime;
    }

    /**
     * Reads the AAMVA elements: each line of the subfile starts with a three-letter element id.
     * The subfile designator, DL or ID, stands right before the first element.
     */
    private static Barcode.DriverLicense toDriverLicense(String text) {
        Map<String, String> elements = new HashMap<>();
        Barcode.DriverLicense license = new Barcode.DriverLicense();
        Matcher subfile = Pattern.compile("(DL|ID)(?=D[A-Z]{2})").matcher(text);
        if (subfile.find(text.indexOf("ANSI "))) {
            license.documentType = subfile.group(1);
            for (String line : text.substring(subfile.end()).split("[\\r\\n]+")) {
                if (line.length() >= 3)
                    elements.put(line.substring(0, 3), line.substring(3).trim());
            }
        }
        license.licenseNumber = elements.get("DAQ");
        license.lastName = elements.get("DCS");
        license.firstName = elements.get("DAC");
        license.middleName = elements.get("DAD");
        license.birthDate = elements.get("DBB");
        license.expiryDate = elements.get("DBA");
        license.issueDate = elements.get("DBD");
        license.gender = elements.get("DBC");
        license.addressStreet = elements.get("DAG");
        license.addressCity = elements.get("DAI");
        license.addressState = elements.get("DAJ");
        license.addressZip = elements.get("DAK");
        license.issuingCountry = elements.get("DCG");
        return license;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        /**
         * The app asks for Barcode.ALL_FORMATS, and ZXing reads every format by default.
         */
        public Builder setBarcodeFormats(int formats) {
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
