// Stand-in for Google Play services' vision API, which decodes only inside Play services on a
// phone: the decoded code as the stand-in BarcodeDetector fills it. It travels through a Parcel
// in serialized form.
package com.google.android.gms.vision.barcode;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Unlike the Play services Barcode, this class has no displayValue, format, cornerPoints or url
 * fields, so code that reads them will not compile against it.
 */
public class Barcode implements Parcelable, Serializable {
    public static final int ALL_FORMATS = 0;

    public static final int CONTACT_INFO = 1;
    public static final int EMAIL = 2;
    public static final int ISBN = 3;
    public static final int PHONE = 4;
    public static final int PRODUCT = 5;
    public static final int SMS = 6;
    public static final int TEXT = 7;
    public static final int URL = 8;
    public static final int WIFI = 9;
    public static final int GEO = 10;
    public static final int CALENDAR_EVENT = 11;
    public static final int DRIVER_LICENSE = 12;

    public String rawValue;
    public int valueFormat;
    public Phone phone;
    public Email email;
    public Sms sms;
    public WiFi wifi;
    public GeoPoint geoPoint;
    public ContactInfo contactInfo;
    public CalendarEvent calendarEvent;
    public DriverLicense driverLicense;

    public static class Phone implements Serializable {
        public static final int WORK = 1;
        public static final int HOME = 2;
        public static final int FAX = 3;
        public static final int MOBILE = 4;
        public int type;
        public String number;
    }

    public static class Email implements Serializable {
        public static final int WORK = 1;
        public static final int HOME = 2;
        public int type;
        public String address;
        public String subject;
        public String body;
    }

    public static class Address implements Serializable {
        public static final int WORK = 1;
        public static final int HOME = 2;
        public int type;
        public String[] addressLines;
    }

    public static class Sms implements Serializable {
        public String phoneNumber;
        public String message;
    }

    public static class WiFi implements Serializable {
        public static final int OPEN = 1;
        public static final int WPA = 2;
        public static final int WEP = 3;
        public String ssid;
        public String password;
        public int encryptionType;
    }

    public static class GeoPoint implements Serializable {
        public double lat;
        public double lng;
    }

    public static class PersonName implements Serializable {
        public String formattedName;
    }

    public static class ContactInfo implements Serializable {
        public PersonName name;
        public String title;
        public String organization;
        public Address[] addresses;
        public Phone[] phones;
        public Email[] emails;
        public String[] urls;
    }

    /**
     * month runs from 1 to 12, as written in the code.
     */
    public static class CalendarDateTime implements Serializable {
        public int year;
        public int month;
        public int day;
        public int hours;
        public int minutes;
        public int seconds;
    }

    public static class CalendarEvent implements Serializable {
        public String summary;
        public String description;
        public String location;
        public String organizer;
        public String status;
        public CalendarDateTime start;
        public CalendarDateTime end;
    }

    public static class DriverLicense implements Serializable {
        public String documentType;
        public String firstName;
        public String middleName;
        public String lastName;
        public String gender;
        public String addressStreet;
        public String addressCity;
        public String addressState;
        public String addressZip;
        public String licenseNumber;
        public String issueDate;
        public String expiryDate;
        public String birthDate;
        public String issuingCountry;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    public static final Creator<Barcode> CREATOR = new Creator<Barcode>() {
        @Override
        public Barcode createFromParcel(Parcel in) {
            return (Barcode) in.readSerializable();
        }

        @Override
        public Barcode[] newArray(int size) {
            return new Barcode[size];
        }
    };
}
