/*
 * Turns an elapsed time in milliseconds into a short localized phrase: a count of minutes, hours,
 * days, months or years. It picks the largest unit the span exceeds. Months are fixed at 30 days,
 * and years at 12 such months.
 */
package util;

import android.content.Context;

import com.brinodor.stories.R;

public class DateMillsToTextPeriod {

    private long minuteMillis;
    private long hourMillis;
    private long dayMillis;
    private long monthMillis;
    private long yearMillis;
    private Context context;

    public DateMillsToTextPeriod(Context context) {
        minuteMillis = 60 * 1000;
        hourMillis = 60 * minuteMillis;
        dayMillis = 24 * hourMillis;
        monthMillis = 30 * dayMillis;
        // A year is therefore 360 days, so 365 days, which is 31,536,000,000 ms, exceeds it and
        // reads as one year.
        yearMillis = 12 * monthMillis;
        this.context = context;
    }

    public static DateMillsToTextPeriod from(Context context){
       return new DateMillsToTextPeriod(context);
    }

    public String toTextPeriod(long mills){
        // Checks run from the largest unit down, with strict comparisons. For example, 90 minutes
        // is 5,400,000 ms; it passes the hour test of 3,600,000 and gives 1 hour.
        if (mills > yearMillis) {
            return getTextYears(mills);
        } else if (mills > monthMillis) {
            return getTextMonths(mills);
        } else if (mills > dayMillis) {
            return getTextDays(mills);
        } else if (mills > hourMillis) {
            return getTextHours(mills);
        } else if (mills > minuteMillis) {
            return getTextMinutes(mills);
        } else if (mills < minuteMillis) {
            return context.getString(R.string.just_now);
        }
        return "";
    }



    private String getTextMinutes(long mills) {
        // Integer division truncates, so 119 seconds shows as 1 minute. A value of exactly 1 takes
        // the singular string and any other value the plural.
        long value = mills / minuteMillis;
        return value == 1 ? String.valueOf(value) + " " + context.getString(R.string.minute) : String.valueOf(value) + " " + context.getString(R.string.minutes);
    }

    private String getTextHours(long mills) {
        long value = mills / hourMillis;
        return value == 1 ? String.valueOf(value) + " " + context.getString(R.string.hour) : String.valueOf(value) + " " + context.getString(R.string.hours);

    }

    private String getTextDays(long mills) {
        long value = mills / dayMillis;
        return value == 1 ? String.valueOf(value) + " " + context.getString(R.string.day) : String.valueOf(value) + " " + context.getString(R.string.days);
    }

    private String getTextMonths(long mills) {
        long value = mills / monthMillis;
        return value == 1 ? String.valueOf(value) + " " + context.getString(R.string.month) : String.valueOf(value) + " " + context.getString(R.string.months);
    }

    private String getTextYears(long mills) {
        long value = mills / yearMillis;
        return value == 1 ? String.valueOf(value) + " " + context.getString(R.string.year) : String.valueOf(value) + " " + context.getString(R.string.years);
    }
}
