/*
 * Robolectric tests of the result page for each kind of code. Each test draws a code with ZXing,
 * has the detector read it, and opens its page through AppTestCase.show. It then checks the
 * visible texts of the page's container in order, presses buttons by their label and inspects the
 * intent started. Pages must be closed before the next one is opened, because each test reads the
 * page from the single R.id.result slot. The book test runs a local OpenLibraryServer and points
 * the lookup URL preference at it. It covers a found book, an unknown book and an unreachable
 * server.
 */
package com.lorvavex.codescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.lorvavex.codescanner.fragments.ResultFragment;

import openlibrary.OpenLibraryServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;

public class ResultPagesTest extends AppTestCase {
    /**
     * Set by open and lookUp to the current page's container, and used by press to find buttons.
     */
    private View container;

    /** Opens the page of a code and checks the rows and buttons it shows, in order. */
    private ResultFragment open(String text, BarcodeFormat format, String... shown) throws Exception {
        ResultFragment page = show(text, format);
        container = page.getView().findViewById(R.id.container);
        // texts skips views that are not visible, so a hidden row or a button in the wrong place
        // fails this comparison.
        assertEquals(Arrays.asList(shown), texts(container));
        return page;
    }

    private Intent press(String button) {
        click(container, button);
        // This is null when the click started nothing, for example when the label did not match
        // any view.
        return nextStarted();
    }

    @Test
    public void pageClosesByIconOrBackSharesAndCopiesItsText() throws Exception {
        ResultFragment page = open("hello", BarcodeFormat.QR_CODE, "Text:", "hello", "Copy");
        // The text is already on the clipboard only because pref_copy_to_clipboard defaults to
        // true.
        assertEquals("hello", clipboardText());

        // The clipboard is emptied so that the next assertion proves the copy button wrote the
        // text.
        clipboard().setPrimaryClip(ClipData.newPlainText("", ""));
        page.getView().findViewById(R.id.copy_button).performClick();
        assertEquals("hello", clipboardText());
        assertEquals(app.getString(R.string.msg_data_copied_to_clipboard), ShadowToast.getTextOfLatestToast());

        page.getView().findViewById(R.id.share_button).performClick();
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("hello", share.getStringExtra(Intent.EXTRA_TEXT));

        page.getView().findViewById(R.id.close_button).performClick();
        // Removing the page is posted to the main looper, so it must be idled before the slot is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.result));
        // The close callback passed in show counts 1 here. After the back press below it counts 2,
        // so both ways of closing run it once.
        assertEquals(1, closed);

        show("again");
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.result));
        assertEquals(2, closed);
    }

    @Test
    public void textCopies() throws Exception {
        open("some text", BarcodeFormat.QR_CODE, "Text:", "some text", "Copy");
        clipboard().setPrimaryClip(ClipData.newPlainText("", ""));
        click(container, "Copy");
        assertEquals("some text", clipboardText());
    }

    @Test
    public void webAddressGetsSchemeAndOpensByTapOrBrowse() throws Exception {
        open("example.com/page", BarcodeFormat.QR_CODE, "Web address:", "http://example.com/page", "Browse");
        assertEquals("http://example.com/page", press("http://example.com/page").getDataString());
        Intent browse = press("Browse");
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://example.com/page", browse.getDataString());
    }

    @Test
    public void emailShowsFieldsAndSends() throws Exception {
        String mailto = "mailto:ann@example.com?cc=bob@example.com&subject=Hi&body=Hello";
        open(mailto, BarcodeFormat.QR_CODE, "To:", "ann@example.com", "Cc:", "bob@example.com",
                "Subject:", "Hi", "Body:", "Hello", "Send");
        Intent send = press("Send").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, send.getAction());
        // A mailto: code is passed on unchanged, with its cc, subject and body kept in the URI.
        assertEquals(mailto, send.getDataString());

        // The mail page is closed first so the MATMSG page becomes the only fragment in
        // R.id.result.
        activity.closeResultFragment();
        open("MATMSG:TO:ann@example.com;SUB:Hi there;BODY:Hello;;", BarcodeFormat.QR_CODE, "To:", "ann@example.com",
                "Subject:", "Hi there", "Body:", "Hello", "Send");
        send = press("Send").getParcelableExtra(Intent.EXTRA_INTENT);
        // The MATMSG fields are rebuilt into a mailto: URI, with the space in "Hi there" encoded
        // as %20.
        assertEquals("mailto:ann@example.com?subject=Hi%20there&body=Hello", send.getDataString());
    }

    @Test
    public void phoneShowsNumberAndDials() throws Exception {
        open("tel:+15551234", BarcodeFormat.QR_CODE, "Telephone:", "+15551234", "Dial");
        Intent dial = press("Dial");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+15551234", dial.getDataString());
    }

    @Test
    public void smsShowsRecipientAndMessageAndSends() throws Exception {
        open("smsto:+15551234:See you", BarcodeFormat.QR_CODE, "To:", "+15551234", "Message:", "See you", "Send");
        Intent send = press("Send");
        assertEquals(Intent.ACTION_SENDTO, send.getAction());
        assertEquals("smsto:+15551234", send.getDataString());
        // Only the number goes into the smsto: URI; the message travels in the sms_body extra.
        assertEquals("See you", send.getStringExtra("sms_body"));
    }

    @Test
    public void wifiShowsNetworkAndConnectCopiesPassword() throws Exception {
        open("WIFI:S:Home;T:WPA;P:secret;;", BarcodeFormat.QR_CODE, "Network:", "Home", "Password:", "secret",
                "Encryption:", "WPA/WPA2", "Connect");
        assertEquals(Settings.ACTION_WIFI_SETTINGS, press("Connect").getAction());
        // Connect opens the Wi-Fi settings and puts the password on the clipboard.
        assertEquals("secret", clipboardText());
    }

    @Test
    public void contactShowsEveryFieldAndAddsToContacts() throws Exception {
        // The ADR value "1 Main St;Springfield;;12345;USA" after its two empty leading parts shows
        // as four lines, with the empty part skipped. The POSTAL extra gets the same lines, each
        // ending in a newline.
        open("BEGIN:VCARD\nVERSION:3.0\nFN:John Doe\nTITLE:Engineer\nORG:Acme\n"
                        + "ADR;TYPE=WORK:;;1 Main St;Springfield;;12345;USA\nTEL;TYPE=CELL:+15551234\n"
                        + "TEL;TYPE=HOME:+15555678\nEMAIL;TYPE=WORK:john@acme.com\nURL:http://acme.com\nEND:VCARD",
                BarcodeFormat.QR_CODE, "Name:", "John Doe", "Title:", "Engineer", "Organisation:", "Acme",
                "Work address:", "1 Main St\nSpringfield\n12345\nUSA", "Mobile:", "+15551234", "Home:", "+15555678",
                "Work email:", "john@acme.com", "Web address:", "http://acme.com", "Add to contacts");
        Intent insert = press("Add to contacts");
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("John Doe", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("Acme", insert.getStringExtra(ContactsContract.Intents.Insert.COMPANY));
        assertEquals("1 Main St\nSpringfield\n12345\nUSA\n", insert.getStringExtra(ContactsContract.Intents.Insert.POSTAL));
        // The CELL number becomes the primary phone with TYPE_MOBILE, so the HOME number goes in
        // as the secondary phone.
        assertEquals("+15555678", insert.getStringExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE));
        assertEquals(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, insert.getIntExtra(ContactsContract.Intents.Insert.PHONE_TYPE, 0));
        assertEquals(ContactsContract.CommonDataKinds.Email.TYPE_WORK, insert.getIntExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, 0));
    }

    @Test
    public void calendarShowsEventInItsMonthAndAddsIt() throws Exception {
        open("BEGIN:VEVENT\nSUMMARY:Party\nDESCRIPTION:Year end\nDTSTART:20261225T180000\nDTEND:20261225T230000\n"
                        + "LOCATION:Hall\nORGANIZER:mailto:boss@acme.com\nSTATUS:CONFIRMED\nEND:VEVENT",
                BarcodeFormat.QR_CODE, "Event:", "Party", "Description:", "Year end", "Start:", "25 December 2026 18:00",
                "End:", "25 December 2026 23:00", "Venue:", "Hall", "Organiser:", "boss@acme.com", "Status:", "CONFIRMED",
                "Add to calendar");
        Intent edit = press("Add to calendar");
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals("Party", edit.getStringExtra(CalendarContract.Events.TITLE));
        // Date's year counts from 1900 and its month from 0. These values therefore match DTSTART
        // and DTEND, read as local time.
        assertEquals(new Date(126, 11, 25, 18, 0).getTime(), edit.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(new Date(126, 11, 25, 23, 0).getTime(), edit.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
    }

    @Test
    public void driverLicenceShowsFourteenFields() throws Exception {
        // The licence fields are shown as read, so dates stay as raw digits and gender as its
        // code.
        open("@\n\u001e\rANSI 636014040002DL00410278ZA03190008DLDAQD1234567\nDCSSMITH\nDACJOHN\nDADQ\n"
                        + "DBB01021980\nDBA01022030\nDBD01022020\nDBC1\nDAG1 MAIN ST\nDAISPRINGFIELD\nDAJCA\n"
                        + "DAK12345\nDCGUSA\r", BarcodeFormat.PDF_417,
                "Licence number:", "D1234567", "Document type:", "DL", "Issue date:", "01022020",
                "Issuing country:", "USA", "Expiry date:", "01022030", "First name:", "JOHN", "Middle name:", "Q",
                "Last name:", "SMITH", "Gender:", "1", "Date of birth:", "01021980", "Street:", "1 MAIN ST",
                "City:", "SPRINGFIELD", "State:", "CA", "Zip code:", "12345");
    }

    @Test
    public void productShowsIdAndSearches() throws Exception {
        open("5901234123457", BarcodeFormat.EAN_13, "Product ID:", "5901234123457", "Search");
        // Search builds a web search for the product ID.
        assertEquals("https://www.google.com.sg#q=product+5901234123457", press("Search").getDataString());
    }

    @Test
    public void isbnFillsBookFromLookupOrSaysNotFoundForUnknownBookOrNoServer() throws Exception {
        // The server is asked for port 0, and the port it got is read back with getPort for the
        // lookup URL.
        OpenLibraryServer server = new OpenLibraryServer(0);
        server.start();
        try {
            // The %s in this template takes the ISBN. commit writes synchronously, so the page
            // opened next already reads the local server's address.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_book_info_url", "http://127.0.0.1:"
                    + server.getPort() + "/api/books?bibkeys=ISBN:%s&jscmd=details&format=json").commit();
            lookUp("9780060731328", "Freakonomics - A Rogue Economist Explores the Hidden Side of Everything",
                    "Steven D. Levitt, Stephen J. Dubner", "William Morrow", "2005", "1st ed.");
            // Online opens the book's page by ISBN, built independently of the lookup URL
            // preference.
            assertEquals("https://openlibrary.org/isbn/9780060731328", press("Online").getDataString());

            // An ISBN the server does not know fills every field with "Not found".
            lookUp("9780306406157", "Not found", "Not found", "Not found", "Not found", "Not found");
        } finally {
            server.stop();
        }
        // Once the server is stopped the lookup fails, which gives the same "Not found" page as an
        // unknown book.
        lookUp("9780060731328", "Not found", "Not found", "Not found", "Not found", "Not found");
    }

    private void lookUp(String isbn, String title, String author, String publisher, String date, String edition) throws Exception {
        ResultFragment page = show(isbn, BarcodeFormat.EAN_13);
        container = page.getView().findViewById(R.id.container);
        // The lookup runs off the main thread. The loop polls up to 100 times at 50 ms, about 5
        // seconds, and idles the main looper each time so the posted update can replace
        // "Loading…".
        for (int i = 0; i < 100 && texts(container).contains("Loading…"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList("Title:", title, "ISBN:", isbn, "Author:", author, "Publisher:", publisher,
                "Published on:", date, "Edition:", edition, "Online"), texts(container));
        activity.closeResultFragment();
    }

    @Test
    public void locationShowsCoordinatesAndOpensMap() throws Exception {
        open("geo:48.8584,2.2945", BarcodeFormat.QR_CODE, "Latitude:", "48.8584", "Longitude:", "2.2945", "Map");
        assertEquals("geo:48.8584,2.2945", press("Map").getDataString());
    }

    @Test
    public void buttonWithNoAppToTakeItSaysSo() throws Exception {
        // With activity checking on, startActivity throws when no activity resolves the intent.
        // Each button's catch then shows its own error toast.
        shadowOf(app).checkActivities(true);
        open("tel:+15551234", BarcodeFormat.QR_CODE, "Telephone:", "+15551234", "Dial");
        click(container, "Dial");
        assertEquals(app.getString(R.string.msg_err_open_dialer), ShadowToast.getTextOfLatestToast());
        activity.closeResultFragment();
        open("geo:48.8584,2.2945", BarcodeFormat.QR_CODE, "Latitude:", "48.8584", "Longitude:", "2.2945", "Map");
        click(container, "Map");
        assertEquals(app.getString(R.string.msg_err_open_map), ShadowToast.getTextOfLatestToast());
    }
}
