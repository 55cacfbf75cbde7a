/*
 * Formats dates for display, parses date strings in the layout of Date.toString(), splits
 * hour:minute strings and fetches the current time from an NTP server. Each call builds its own
 * SimpleDateFormat, so no formatter is shared between threads.
 */
package com.qualavan.lifelapse.tools.heavy_tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateAndTimeUtils {

    private static final String PATTERN_FORMAT_MMM_D_YYYY_FULL = "MMMM d, yyyy";
    private static final String PATTERN_FORMAT_MMM_D_YYYY_SHORT = "MMM d, yyyy";
    private static final String PATTERN_FORMAT_CALENDAR_DATE = "EEE MMM dd HH:mm:ss z yyyy";


    /**
     * Uses the full month name or the abbreviated one depending on isAbbreviated, in the device
     * locale and time zone.
     */
    public static String getFormattedToMDYDate(Date date, boolean isAbbreviated) {
        SimpleDateFormat fullSdf = new SimpleDateFormat(isAbbreviated ? PATTERN_FORMAT_MMM_D_YYYY_SHORT
                : PATTERN_FORMAT_MMM_D_YYYY_FULL, Locale.getDefault());
        fullSdf.setTimeZone(TimeZone.getDefault());
        return fullSdf.format(date);
    }

    public static Date getCalendarDateFromString(String dateString) {
        // Locale.ENGLISH lets English day and month names parse whatever the device language. A
        // string that doesn't parse yields the current time, which looks the same as a real
        // result.
        SimpleDateFormat fullSdf = new SimpleDateFormat(PATTERN_FORMAT_CALENDAR_DATE, Locale.ENGLISH);
        fullSdf.setTimeZone(TimeZone.getDefault());
        Date recordedDate;
        try {
            recordedDate = fullSdf.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            recordedDate =  Calendar.getInstance(Locale.getDefault()).getTime();
        }
        return recordedDate;
    }

    /**
     * "7:30" gives {7, 30}. Empty input, "7:" (split drops the trailing empty part) and ":30" all
     * give {-1, -1}, and non-numeric parts throw NumberFormatException.
     */
    public static int[] getHoursAndMinutesFromString(String hoursAndMinutes) {
        int[] values = new int[]{-1, -1};
        if (!hoursAndMinutes.isEmpty()) {
            String[] split = hoursAndMinutes.split(":");
            if (split.length == 2 && !split[0].isEmpty() && !split[1].isEmpty()) {
                values[0] = Integer.valueOf(split[0]);
                values[1] = Integer.valueOf(split[1]);
            }
        }
        return values;
    }

    /**
     * The property must hold a host and a numeric port separated by a colon, otherwise the split
     * and parse below throw.
     */
    public static long getUTCTime() {
        SntpClient client = new SntpClient();
        // The setting time.server (host:port) names another server; the start and the tests point it at this machine.
        String[] server = System.getProperty("time.server", "0.africa.pool.ntp.org:123").split(":");
        // The last argument is 30000. A result of 0 means no answer was received.
        if (client.requestTime(server[0], Integer.parseInt(server[1]), 30000)) {
            return client.getNtpTime();
        } else {
            return 0;
        }

    }
}
