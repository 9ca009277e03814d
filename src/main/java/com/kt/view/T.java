/*
 * Holds one schedule slot: a weekday plus a start and end time, where an end not after the start
 * runs into the next day. setData(JSONObject) reads the server form and works out day2, the day
 * the slot ends on. isScheduled tests a moment against the slot, toString formats it, and compare
 * orders two slots. copy and isSameSchedule look at times only. The static Main holds a slot whose
 * times new slots can copy.
 */
package com.kt.view;

import java.util.Calendar;

import org.json.JSONObject;

public class T {
    int startHour = 0;
    /**
     * With these defaults a new slot runs from 00:00 to 24:00.
     */
    int endHour = 24;
    int startMin = 0;
    int endMin = 0;
    /**
     * Stays -1 until setData(JSONObject) sets it, so isToday is false for every weekday until
     * then; day2 works the same way.
     */
    int day = -1;
    int day2 = -1;
    JSONObject js;
    public static T Main;

    public void copy(T data) {
        this.startHour = data.startHour;
        this.startMin = data.startMin;
        this.endHour = data.endHour;
        this.endMin = data.endMin;
    }

    public boolean isToday(int today) {
        return today == day;
    }

    // 排程最多僅會到隔天
    public boolean isScheduled(int position, Calendar date, Calendar start, Calendar end) {
        // Writes the slot's times, to the minute, into the passed calendars. On a single-day slot
        // the date must fall strictly between start and end. On the start day it only has to be
        // after start; on day2 only before end.
        start.set(Calendar.HOUR_OF_DAY, startHour);
        start.set(Calendar.MINUTE, startMin);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        end.set(Calendar.HOUR_OF_DAY, endHour);
        end.set(Calendar.MINUTE, endMin);
        end.set(Calendar.SECOND, 0);
        end.set(Calendar.MILLISECOND, 0);
        if (position == day || position == day2) {
            if (day == day2) {
                if (date.after(start) && date.before(end)) {
                    return true;
                }
            } else if (day == position) {
                if (date.after(start)) {
                    return true;
                }
            } else if (day2 == position) {
                if (date.before(end)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isSameSchedule(T s) {
        if (s.startHour == this.startHour && s.endHour == this.endHour
                && s.startMin == this.startMin && s.endMin == this.endMin)
            return true;

        return false;
    }

    public void setData(JSONObject js) {
        this.js = js;
        try {
            this.day = js.getInt("Day");
            this.startHour = Integer.parseInt(js.getString("StartH"));
            this.startMin = Integer.parseInt(js.getString("StartM"));
            this.endHour = Integer.parseInt(js.getString("EndH"));
            this.endMin = Integer.parseInt(js.getString("EndM"));
            // A slot whose end is at or before its start ends on the next day, and equal times
            // such as 08:00 to 08:00 also count. For example, day 6 running 22:00 to 06:00 gives
            // day2 7, which wraps to 0.
            if (startHour > endHour || (startHour == endHour && startMin >= endMin)) {
                this.day2 = day + 1;
                if (this.day2 == 7) {
                    this.day2 = 0;
                }
            } else {
                day2 = day;
            }
        } catch (Exception e) {
            // A missing key or a non-numeric string is printed, and any fields already read keep
            // their new values.
            e.printStackTrace();
        }
    }

    /**
     * -1 keeps the current value of that field.
     */
    public void setData(int startH, int startM, int endH, int endM) {
        if (startH != -1) {
            this.startHour = startH;
        }

        if (startM != -1) {
            this.startMin = startM;
        }

        if (endH != -1) {
            this.endHour = endH;
        }

        if (endM != -1) {
            this.endMin = endM;
        }
    }

    @Override
    public String toString() {
        String text = "";
        // A same-day slot prints like 08:00~17:30. Otherwise the next-day label goes after the
        // tilde, as in 22:00 to 06:00.
        if (endHour > startHour || (endHour == startHour && endMin > startMin)) {
            text = timeText(startHour) + ":" + timeText(startMin) + "~" + timeText(endHour) + ":" + timeText(endMin);
        } else {
            text = timeText(startHour) + ":" + timeText(startMin) + "~隔天" + timeText(endHour) + ":" + timeText(endMin);
        }
        return text;
    }

    String timeText(int value) {
        return value >= 10 ? "" + value : "0" + value;
    }

    /**
     * Returns true when s sorts before this slot, comparing start hour, start minute, end hour and
     * end minute in turn; equal slots give false.
     */
    public boolean compare(T s) {
        if (s.startHour != startHour) {
            return s.startHour < startHour;
        }

        if (s.startMin != startMin) {
            return s.startMin < startMin;
        }

        if (s.endHour != endHour) {
            return s.endHour < endHour;
        }

        if (s.endMin < endMin) {
            return true;
        }
        return false;
    }
}
