/*
 * Formats second counts as HH:MM:SS in two ways. The first uses static state: setTime stores a
 * value and the getters split it. The second is generateTime, which takes milliseconds and keeps
 * no state.
 */
package com.easefun.polyvsdk.util;

import java.util.Locale;

public class TimeTool {
    /**
     * These fields are shared by all callers. getMinute reads hour, and getSecond reads both hour
     * and minute, so the getters must run in hour, minute, second order, as getHMS does.
     */
    private static long time;
    private static long hour;
    private static long minute;
    private static long second;

    private static final int hourLevel = 3600;
    private static final int minuteLevel = 60;
    private static final int secondLevel = 1;

    public static void setTime(long second) {
        time = second;
    }

    public static void setTime(String second) {
        if (second.equals("")) {
            time = 0;
        } else {
            // Fractional seconds are dropped, e.g. "12.9" gives 12.
            time = (long) Double.parseDouble(second);
        }
    }

    public static String getHMS() {
        // Left-to-right evaluation fixes the getter order, e.g. 3725 gives 01:02:05.
        return getHour() + ":" + getMinute() + ":" + getSecond();
    }


    public static String getHour() {
        hour = time / hourLevel;
        if (hour > 9) {
            return String.valueOf(hour);
        } else {
            return "0" + String.valueOf(hour);
        }
    }

    public static String getMinute() {
        minute = (time - hour * hourLevel) / minuteLevel;
        if (minute > 9) {
            return String.valueOf(minute);
        } else {
            return "0" + String.valueOf(minute);
        }
    }

    public static String getSecond() {
        second = (time - hour * hourLevel - minute * minuteLevel) / secondLevel;
        if (second > 9) {
            return String.valueOf(second);
        } else {
            return "0" + String.valueOf(second);
        }
    }

    public static String generateTime(long position) {
        // Milliseconds are cut to whole seconds, e.g. 3725000 gives 01:02:05. Under one hour the
        // hour field prints 00.
        int totalSeconds = (int) (position / 1000);

        int seconds = totalSeconds % minuteLevel;
        int minutes = (totalSeconds / minuteLevel) % 60;
        int hours = totalSeconds / hourLevel;

        String time = null;
        if (hours > 0)
            time = String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds).toString();
        else
            time = String.format(Locale.US, "%02d:%02d:%02d", 0, minutes, seconds).toString();
        return time;
    }
}
