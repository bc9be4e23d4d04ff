/*
 * Formats a past timestamp as a short relative or absolute string, using the now, minute and hour
 * texts loaded once from resources. getInstance lazily creates one shared formatter from the
 * application context with double-checked locking. formatTime reuses its Date, Calendar and
 * SimpleDateFormat fields on every call.
 */
package com.ss.android.newmedia.app;

import android.content.Context;

import com.ss.android.common.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RelativeTimeFormatter {

    final String minuteSuffix;
    final String hourSuffix;
    final String nowText;

    final Date date;
    final Calendar calendar;

    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
    

    private static RelativeTimeFormatter instance;

    public RelativeTimeFormatter(Context context) {
        minuteSuffix = context.getString(R.string.ss_time_minute);
        hourSuffix = context.getString(R.string.ss_time_hour);
        nowText = context.getString(R.string.ss_time_now);

        date = new Date();
        calendar = Calendar.getInstance();
    }

    public static RelativeTimeFormatter getInstance(Context context) {
        if (instance == null) { // Optimization.
            synchronized (RelativeTimeFormatter.class) {
                if (instance == null) {
                    instance = new RelativeTimeFormatter(context.getApplicationContext());
                }
            }
        }
        return instance;
    }


    /**
     * Works in whole seconds. Under 60, including future times, gives nowText; under an hour gives
     * minutes; under a day and after today's midnight gives hours; anything else gives MM-dd
     * HH:mm. Example: at 10:00, a time 90 minutes back is 5400 seconds, so 1 plus hourSuffix. At
     * 02:00, a time 5 hours back falls before midnight and is printed as a date.
     */
    public String formatTime(long time) {
        long nowMillis = System.currentTimeMillis();
        long seconds = (nowMillis - time) / 1000L;

        if (seconds < 60L) {
            return nowText;
        }

        if (seconds < 60L * 60L) {
            return seconds / 60L + minuteSuffix;
        }

        // if within this day
        if (seconds < 24L * 60L * 60L) {
            calendar.setTimeInMillis(nowMillis);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);

            if (time >= calendar.getTimeInMillis()) {
                return seconds / 3600L + hourSuffix;
            }
        }

        date.setTime(time);
        return dateFormat.format(date);
    }
}
