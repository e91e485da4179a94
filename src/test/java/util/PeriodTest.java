/*
 * Robolectric tests for DateMillsToTextPeriod's wording of elapsed milliseconds and for DateUtil's
 * handling of GMT date strings and the current time. Any test that changes the default time zone
 * restores it in a finally block, so later tests see the original zone.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PeriodTest {
    /**
     * A month is fixed at 30 days and a year at 12 such months (360 days); every expected period
     * below is built from these units.
     */
    private static final long MINUTE = 60000, HOUR = 60 * MINUTE, DAY = 24 * HOUR, MONTH = 30 * DAY, YEAR = 12 * MONTH;

    private final DateMillsToTextPeriod period = DateMillsToTextPeriod.from(RuntimeEnvironment.getApplication());

    @Test
    public void eachUnitIsSingularForOneAndPluralOtherwise() {
        // Anything under a minute, negative values included, reads as "just now".
        assertEquals("just now", period.toTextPeriod(MINUTE - 1));
        assertEquals("just now", period.toTextPeriod(-5 * HOUR));
        // Counts are truncated to whole units: 2*MINUTE-1 is still 1 minute.
        assertEquals("1 minute", period.toTextPeriod(2 * MINUTE - 1));
        assertEquals("2 minutes", period.toTextPeriod(2 * MINUTE));
        assertEquals("1 hour", period.toTextPeriod(HOUR + 1));
        assertEquals("5 hours", period.toTextPeriod(5 * HOUR + 1));
        assertEquals("1 day", period.toTextPeriod(DAY + 1));
        assertEquals("3 days", period.toTextPeriod(3 * DAY + HOUR));
        assertEquals("1 month", period.toTextPeriod(MONTH + 1));
        assertEquals("11 months", period.toTextPeriod(11 * MONTH + 1));
        assertEquals("1 year", period.toTextPeriod(YEAR + 1));
        assertEquals("4 years", period.toTextPeriod(4 * YEAR + 1));
    }

    @Test
    public void aWholeUnitStillCountsInTheUnitBelow() {
        // A unit is used only once the period goes past it, so exactly one hour is still "60
        // minutes" while HOUR+1 is "1 hour". The same holds for days, months and years.
        assertEquals("60 minutes", period.toTextPeriod(HOUR));
        assertEquals("24 hours", period.toTextPeriod(DAY));
        assertEquals("30 days", period.toTextPeriod(MONTH));
        assertEquals("12 months", period.toTextPeriod(YEAR));
    }

    @Test
    public void diffReadsTheDateAsGmtWhateverTheDeviceZone() {
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Riyadh"));
            SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
            gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
            // A time three hours back is formatted in GMT while the device zone is not GMT. The
            // diff must land within 5 seconds of 3 hours, which only happens if the string is
            // parsed as GMT.
            long diff = DateUtil.get_diff_in_millis(gmt.format(new Date(System.currentTimeMillis() - 3 * HOUR)));
            assertTrue(String.valueOf(diff), Math.abs(diff - 3 * HOUR) < 5000);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void nowGivesTheHourOfTheDayInTheAfternoon() {
        TimeZone zone = TimeZone.getDefault();
        try {
            int gmtHour = Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY);
            // The offset puts the local hour at 15: for example, a GMT hour of 9 gives +6 hours.
            // The afternoon shows whether getNow writes 15 or a 12-hour 3, and the hour is taken
            // as the second field after splitting on a space or colon.
            TimeZone.setDefault(new SimpleTimeZone((15 - gmtHour) * (int) HOUR, "afternoon"));
            String hour = DateUtil.getNow().split("[ :]")[1];
            assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)), hour);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void unparseableDateGivesZero() {
        // An empty or unparseable string gives 0 instead of throwing.
        assertEquals(0, DateUtil.get_diff_in_millis(""));
        assertEquals(0, DateUtil.get_diff_in_millis("yesterday"));
    }
}
