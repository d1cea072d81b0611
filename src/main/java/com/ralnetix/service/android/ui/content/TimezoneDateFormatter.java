/*
 * Reformats date strings for display. Each value is parsed with a SimpleDateFormat pattern in a
 * configured time zone, then printed with separate date and time formats joined by a single space.
 * Any exception is logged and the input string is returned unchanged, so a value that fails to
 * parse still shows as its original text.
 */
package com.ralnetix.service.android.ui.content;

import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimezoneDateFormatter implements Formatter {

    private DateFormat parser = null;
    private DateFormat dateFormat = null;
    private DateFormat timeFormat = null;
    private String timeZoneId = null;

    public TimezoneDateFormatter(String parsePattern, DateFormat dateFormat, DateFormat timeFormat, String activationTimeZoneId) {
        parser = new SimpleDateFormat(parsePattern);
        this.dateFormat = dateFormat;
        this.timeFormat = timeFormat;
        this.timeZoneId = activationTimeZoneId;
    }

    private String convert(String dateStr) {

        TimeZone deviceTimeZone = TimeZone.getDefault();
        TimeZone activationTimeZone = null;

        try {
            // The parser reads the string as a local time in this zone; a null zone falls back to
            // the device zone.
            activationTimeZone = TimeZone.getTimeZone(timeZoneId);

            if (activationTimeZone == null) {
                activationTimeZone = deviceTimeZone;
            }

            parser.setTimeZone(activationTimeZone);

            Date date = parser.parse(dateStr);

            if (!activationTimeZone.equals(deviceTimeZone)) {

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                calendar.setTimeZone(deviceTimeZone);

                date = calendar.getTime();
            }

            StringBuilder formattedDateStr = new StringBuilder(dateStr.length());
            // The instant is printed by the supplied date and time formats, each using its own
            // configured zone. The result is the date part, then one space, then the time part.
            formattedDateStr.append(dateFormat.format(date))
                    .append(' ')
                    .append(timeFormat.format(date));

            dateStr = formattedDateStr.toString();

        } catch (Exception e) {
            Log.w(getClass().getSimpleName(),
                    "Failed to manipulate the date '"+dateStr+"' for TZ '"+ (activationTimeZone != null ? activationTimeZone.getID() : "null") +"', returning original", e);
        }

        return dateStr;
    }

    @Override
    public String format(String value) {
        return convert(value);
    }
}
