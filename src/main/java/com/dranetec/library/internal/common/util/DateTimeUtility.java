package com.dranetec.library.internal.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Times are passed around as UTC text in the form yyyy-MM-dd'T'HH:mm:ss, the form the server and
 * DraneTecLocation use.
 */
public class DateTimeUtility {

    private static SimpleDateFormat getFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static String getCurrentTime() {
        return getTimeByMillis(System.currentTimeMillis());
    }

    public static String getTimeByMillis(long millis) {
        return getFormat().format(new Date(millis));
    }

    /**
     * Minutes from startTime to endTime. A missing or unreadable time gives 0.
     */
    public static double getTimeDifference(String startTime, String endTime) {
        if (startTime == null || endTime == null) {
            return 0;
        }
        try {
            SimpleDateFormat format = getFormat();
            long diff = format.parse(endTime).getTime() - format.parse(startTime).getTime();
            return diff / 60000.0;
        } catch (ParseException e) {
            return 0;
        }
    }
}
