/*
 * Tests TimezoneDateFormatter, which reads a server time in the given pattern and zone and prints
 * it with the date format and the time format joined by a space. Both output formats are pinned to
 * UTC here, so each expected value is simply the zone offset applied.
 */
package com.ralnetix.service.android.ui.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TimezoneDateFormatterTest {

    /**
     * Fixed to UTC so the results do not depend on the machine's time zone.
     */
    private static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    @Test
    public void serverTimeIsShownInTheDeviceFormats() {
        Formatter formatter = new TimezoneDateFormatter("MM/dd/yyyy HH:mm", utc("yyyy-MM-dd"), utc("HH:mm"), "America/New_York");
        // In winter New York is five hours behind UTC, so 09:15 becomes 14:15.
        assertEquals("2026-01-15 14:15", formatter.format("01/15/2026 09:15"));
        // In summer the offset is four hours, so 21:30 crosses midnight into the next day.
        assertEquals("2026-07-02 01:30", formatter.format("07/01/2026 21:30"));
        Formatter tokyo = new TimezoneDateFormatter("yyyy-MM-dd'T'HH:mm", utc("dd.MM.yy"), utc("HH:mm"), "Asia/Tokyo");
        // Tokyo is nine hours ahead of UTC, so local midnight falls back to 15:00 on the previous
        // day, and here also into the previous year.
        assertEquals("31.12.25 15:00", tokyo.format("2026-01-01T00:00"));
    }

    @Test
    public void unparsableInputIsReturnedUnchanged() {
        Formatter formatter = new TimezoneDateFormatter("MM/dd/yyyy HH:mm", utc("yyyy-MM-dd"), utc("HH:mm"), "America/New_York");
        // Text that does not parse and empty text come back unchanged, and null comes back as
        // null.
        assertEquals("soon", formatter.format("soon"));
        assertEquals("", formatter.format(""));
        assertNull(formatter.format(null));
    }
}
