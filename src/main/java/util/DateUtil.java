/*
 * Parses, formats and compares date strings with SimpleDateFormat and Calendar in the device's
 * default time zone. Several builders produce unpadded year-month-day strings at midnight, and
 * checkDateFormatName turns the words today, tomorrow and yesterday into them. That lets the
 * difference and millisecond helpers accept those words too. SimpleDateFormat ignores the letter
 * count when parsing numbers, so the unpadded strings still fit the two-digit patterns.
 */
package util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {


    /**
     * Now minus the parsed time in milliseconds, positive for a past date. The date is GMT, as
     * WordPress's date_gmt. An unparseable string gives 0. Parsing reads only a
     * leading match of the pattern, so trailing fractions or zone text are ignored.
     */
    public static long get_diff_in_millis(String story_date_updated) {
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        Date currentDate = new Date();

        // The T separator is a quoted literal, so the text must have it between the date and the
        // time.
        Date startDate = get_date_format(story_date_updated, "yyyy-MM-dd'T'HH:mm:ss");

        if (startDate == null) {
            return 0;
        }

        start.setTime(currentDate);
        end.setTime(startDate);

        long milliseconds1 = start.getTimeInMillis();
        // get_date_format reads the date in the default time zone; the offset moves it to GMT.
        long milliseconds2 = end.getTimeInMillis() + end.getTimeZone().getOffset(end.getTimeInMillis());

        // A story updated 90 minutes ago gives 5,400,000.
        return milliseconds1 - milliseconds2;
    }

    public static int diff_in_days(String startDayText, String endDayText) {
        String startDay = checkDateFormatName(startDayText);
        String endDay = checkDateFormatName(endDayText);
        long diff_millis = diff_in_millis(startDay, endDay);
        // 86,400,000 is the number of milliseconds per day; the integer division truncates toward
        // zero, so 36 hours gives 1.
        return (int) (diff_millis / 86400000);
    }


    public static int diff_in_hours(String startDayText, String endDayText) {
        String startDay = checkDateFormatName(startDayText);
        String endDay = checkDateFormatName(endDayText);
        long millis = diff_in_millis(startDay, endDay);
        // 3,600,000 ms per hour, truncated the same way.
        return (int) (millis / 3600000);
    }

    public static int millis_to_hours(long millis) {
        return (int) (millis / 3600000);
    }

    public static int millis_to_days(long millis) {
        return (int) (millis / 86400000);
    }

    /**
     * The result is start minus end, positive when the start date is later. Only the date part is
     * read, so any time of day in the text is ignored. Both strings must parse, because setTime
     * cannot take the null returned on a mismatch.
     */
    public static long diff_in_millis(String startDayText, String endDayText) {
        String startDay = checkDateFormatName(startDayText);
        String endDay = checkDateFormatName(endDayText);
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();

        Date startDate = get_date_format(startDay, "yyyy-MM-dd");
        Date endDate = get_date_format(endDay, "yyyy-MM-dd");


        start.setTime(startDate);
        end.setTime(endDate);

        long milliseconds1 = start.getTimeInMillis();
        long milliseconds2 = end.getTimeInMillis();

        return milliseconds1 - milliseconds2;
    }


    public static Date get_date_format(String dateString, String FORMAT) {
        // A new formatter is made on each call, since SimpleDateFormat keeps parse state and is
        // not safe to share across threads. The English locale keeps parsing independent of the
        // device language.
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT, Locale.ENGLISH);
        try {
            return sdf.parse(dateString);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String get_date_format_medium(String date_string){
        Date date= get_date_format(date_string,"yyyy-MM-dd");
        if(date==null){
            return "";
        }
        // The medium style follows the device's default locale, so the same date reads differently
        // in each language.
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        return dateFormat.format(date);
    }

    public static Date getDateTimeFormat(String dateString) {
        return get_date_format(dateString, "yyyy-MM-dd HH:mm:ss");
    }

    public static String getDateFromTimeStamp(long timeStamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeStamp);
        // Formats in the default time zone, with zero-padded fields and a 24-hour HH.
        return android.text.format.DateFormat.format("yyyy-MM-dd HH:mm:ss", cal).toString();
    }

    public static long getDateMillis(String date) {
        String myDate = checkDateFormatName(date);

        Calendar cal = Calendar.getInstance();
        Date mDate = get_date_format(myDate, "yyyy-MM-dd HH:mm:ss");
        // The text must parse, as setTime cannot take the null returned on a mismatch.
        cal.setTime(mDate);
        return cal.getTimeInMillis();
    }

    public static long getTodayInMillis() {
        Calendar cal = Calendar.getInstance();

        return cal.getTimeInMillis();
    }

    public static String double_date(String dateText) {
        Calendar cal = Calendar.getInstance();
        // Parses a possibly unpadded date-time and writes it back zero-padded, so a month of 1
        // comes out as 01.
        Date dateTime = get_date_format(dateText, "yyyy-MM-dd HH:mm:ss");
        cal.setTime(dateTime);
        return android.text.format.DateFormat.format("yyyy-MM-dd HH:mm:ss", cal).toString();
    }

    /**
     * The hour is the 24-hour value 0–23, and no field is zero-padded.
     */
    public static String getNow() {
        Calendar c = Calendar.getInstance();
        String year = String.valueOf(c.get(Calendar.YEAR));
        String month = String.valueOf(c.get(Calendar.MONTH) + 1);
        String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
        String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
        String minute = String.valueOf(c.get(Calendar.MINUTE));
        String second = String.valueOf(c.get(Calendar.SECOND));
        return year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second;
    }

    public static String getTodayMinusDays(int days) {
        Calendar c = Calendar.getInstance();
        // A negative argument moves the date forward instead; Calendar rolls over month and year
        // boundaries.
        c.add(Calendar.DAY_OF_MONTH, -days);//minus number would decrement the days
        String year = String.valueOf(c.get(Calendar.YEAR));
        String month = String.valueOf(c.get(Calendar.MONTH) + 1);
        String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
        String today = year + "-" + month + "-" + day + " 00:00:00";
        // Unlike getToday, this result is zero-padded through double_date.
        today = double_date(today);
        return today;
    }

    public static String getToday() {
        Calendar c = Calendar.getInstance();
        String year = String.valueOf(c.get(Calendar.YEAR));
        String month = String.valueOf(c.get(Calendar.MONTH) + 1);
        String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
        // Fields are not zero-padded, so a single-digit month or day stays one character.
        String today = year + "-" + month + "-" + day + " 00:00:00";
        return today;
    }

    public static String getYesterday() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -1);
        String year = String.valueOf(c.get(Calendar.YEAR));
        String month = String.valueOf(c.get(Calendar.MONTH) + 1);
        String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
        String today = year + "-" + month + "-" + day + " 00:00:00";
        return today;
    }

    public static String getTomorrow() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, +1);
        String year = String.valueOf(c.get(Calendar.YEAR));
        String month = String.valueOf(c.get(Calendar.MONTH) + 1);
        String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
        String today = year + "-" + month + "-" + day + " 00:00:00";
        return today;
    }

    public static String checkDateFormatName(String dateText) {
        // Matching is exact and case-sensitive, and any other text, including a real date, passes
        // through unchanged. Once a word is replaced, the later checks see a date and do not
        // match. dateText must not be null, since equals is called on it.
        dateText = dateText.equals("today") ? getToday() : dateText;
        dateText = dateText.equals("tomorrow") ? getTomorrow() : dateText;
        dateText = dateText.equals("yesterday") ? getYesterday() : dateText;
        return dateText;
    }

}
