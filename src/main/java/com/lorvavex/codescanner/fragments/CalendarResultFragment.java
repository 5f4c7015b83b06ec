/*
 * Shows a scanned calendar event as labelled rows and offers to open it in the device's calendar
 * editor. On each call, the start and end are turned into Date objects once. They are then
 * formatted with the app's datetime pattern for display and passed to the calendar intent as epoch
 * milliseconds. getData rebuilds the same seven label and value pairs in the same order, so the
 * text form matches the screen.
 */
package com.lorvavex.codescanner.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lorvavex.codescanner.R;
import com.lorvavex.codescanner.util.Analytics;
import com.lorvavex.codescanner.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CalendarResultFragment extends ResultFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The base view is built first, so its layout exists before rows and the button are added
        // to it.
        View result = super.onCreateView(inflater, parent, savedInstanceState);
        // The pattern comes from a string resource. The formatter uses the default locale and time
        // zone, so the shown times follow the device settings.
        SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.datetime_format));

        //start date and end date
        final Date startDate =  getDateFromCalendarDateTime(barcode.calendarEvent.start);
        final Date endDate =  getDateFromCalendarDateTime(barcode.calendarEvent.end);

        icon.setImageResource(R.mipmap.icon_calendar);

        // Rows are added in the same order as the pairs in getData, so keep both lists in step
        // when adding a field.
        addContentWithLabel(container, getString(R.string.label_event), barcode.calendarEvent.summary);
        addContentWithLabel(container, getString(R.string.label_description), barcode.calendarEvent.description);
        addContentWithLabel(container, getString(R.string.label_start_date), dateFormat.format(startDate));
        addContentWithLabel(container, getString(R.string.label_end_date), dateFormat.format(endDate));
        addContentWithLabel(container, getString(R.string.label_venue), barcode.calendarEvent.location);
        addContentWithLabel(container, getString(R.string.label_organizer), barcode.calendarEvent.organizer);
        addContentWithLabel(container, getString(R.string.label_status), barcode.calendarEvent.status);

        // The listener captures the Date objects from this call, so the intent carries the same
        // times that are shown on screen.
        addButton(container, getString(R.string.action_add_to_calendar), new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    // ACTION_EDIT with the event item type opens a calendar editor prefilled from
                    // the extras below.
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setType("vnd.android.cursor.item/event");
                    intent.putExtra(CalendarContract.Events.TITLE, barcode.calendarEvent.summary);
                    // getTime() gives milliseconds since the epoch, which is the unit these begin
                    // and end extras take.
                    intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startDate.getTime());
                    intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endDate.getTime());
                    // The event is always sent as a timed event, using the parsed start and end.
                    intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);

                    // The description is added only when it has text, so a blank one is not sent.
                    if (barcode.calendarEvent.description != null && !barcode.calendarEvent.description.isEmpty())
                        intent.putExtra(CalendarContract.Events.DESCRIPTION, barcode.calendarEvent.description);

                    startActivity(intent);
                } catch (Exception ex) {
                    // Any failure, including no app able to handle the intent, shows a toast
                    // instead of crashing and is logged.
                    Toast.makeText(getContext(), getString(R.string.msg_err_add_to_calendar), Toast.LENGTH_LONG).show();
                    Logger.error(ex);
                }
            }
        });

        return result;
    }

    @Override
    public String getData() {
        // getData builds its own formatter and dates, so it works from the barcode alone and does
        // not rely on state from onCreateView.
        SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.datetime_format));

        //start date and end date
        Date startDate =  getDateFromCalendarDateTime(barcode.calendarEvent.start);
        Date endDate =  getDateFromCalendarDateTime(barcode.calendarEvent.end);

        // The array alternates label and value, which is the layout formatLabelsAndValues reads.
        return formatLabelsAndValues(new String[] {
                getString(R.string.label_event), barcode.calendarEvent.summary,
                getString(R.string.label_description), barcode.calendarEvent.description,
                getString(R.string.label_start_date), dateFormat.format(startDate),
                getString(R.string.label_end_date), dateFormat.format(endDate),
                getString(R.string.label_venue), barcode.calendarEvent.location,
                getString(R.string.label_organizer), barcode.calendarEvent.organizer,
                getString(R.string.label_status), barcode.calendarEvent.status });
    }

    @Override
    public void trackScreenView() {
        // Reports this screen under the calendar result name.
        Analytics.trackScreenView(Analytics.CALENDAR_RESULT);
    }

}
