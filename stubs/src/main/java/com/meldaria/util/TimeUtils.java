// Stand-in for the host platform's TimeUtils: date helpers over java.util.Calendar.
package com.meldaria.util;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeUtils {
    public static Timestamp getNow() {
        return new Timestamp(System.currentTimeMillis());
    }

    public static long getToday() {
        return midnight(System.currentTimeMillis()).getTimeInMillis();
    }

    /** Moves the given timestamp to midnight of its day and returns it. */
    public static Timestamp clearTime(Timestamp ts) {
        ts.setTime(midnight(ts.getTime()).getTimeInMillis());
        return ts;
    }

    /** Last millisecond of the month holding t. */
    public static long getMonthEnd(long t) {
        Calendar c = midnight(getMonthStart(t));
        c.add(Calendar.MONTH, 1);
        return c.getTimeInMillis() - 1;
    }

    public static long getMonthStart(long t) {
        Calendar c = midnight(t);
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis();
    }

    /** Midnight of the first day of the week after the one holding t. */
    public static long getNextWeekStart(long t) {
        Calendar c = midnight(t);
        do {
            c.add(Calendar.DAY_OF_MONTH, 1);
        } while (c.get(Calendar.DAY_OF_WEEK) != c.getFirstDayOfWeek());
        return c.getTimeInMillis();
    }

    public static Timestamp buildTimestamp(String ddMMyyyy) throws Exception {
        return new Timestamp(new SimpleDateFormat("dd/MM/yyyy").parse(ddMMyyyy).getTime());
    }

    private static Calendar midnight(long t) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }
}
