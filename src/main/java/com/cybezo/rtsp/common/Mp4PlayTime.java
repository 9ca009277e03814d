/*
 * Computes a 30-minute window ending at the most recent half-hour boundary. It stores the window's
 * start and end as yyyyMMddHHmmss strings in static fields, along with the start's hour and
 * minute. The returned Calendar is calendarStart itself, set to the window end, and each call
 * overwrites all of these.
 */
package com.cybezo.rtsp.common;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Mp4PlayTime {
    public static String mStringEndTime = "";
    public static String mStringStartTime = "";
    public static int hour, minute, nhour, nminute, year,
            monthOfYear, dayOfMonth;
    public static Calendar calendarStart ;
    public static Calendar SetTime() {
        calendarStart = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat mhour = new SimpleDateFormat("HH");
        SimpleDateFormat mminute = new SimpleDateFormat("mm");
        // Both branches subtract minute mod 30 (for minute 45, Java gives -45 % 30 = -15),
        // rounding down to :00 or :30; milliseconds are left unchanged.
        if (calendarStart.get(Calendar.MINUTE) / 30 == 1) {
            calendarStart.add(Calendar.MINUTE,
                    -(calendarStart.get(Calendar.MINUTE)) % 30);
        } else {
            calendarStart.add(Calendar.MINUTE,
                    -(calendarStart.get(Calendar.MINUTE) % 30));
        }
        calendarStart.add(Calendar.SECOND,
                -calendarStart.get(Calendar.SECOND));
        // At 14:47:12 the end is 14:30:00 and the start 14:00:00, so hour = 14 and minute = 0. At
        // 00:10 the start falls on the previous day at 23:30.
        mStringEndTime = sdf.format(calendarStart.getTime());
        calendarStart.add(Calendar.MINUTE,
                -30);
        mStringStartTime = sdf.format(calendarStart.getTime());
        hour = Integer.parseInt(mhour.format(calendarStart.getTime()));
        minute = Integer.parseInt(mminute.format(calendarStart.getTime()));
        calendarStart.add(Calendar.MINUTE,
                30);
        return calendarStart;
    }
}
