package com.applikeysolutions.cosmocalendar.model;

import java.util.Calendar;

/**
 * Stand-in for CosmoCalendar's Day (not served): one calendar date; two Days of the same date are
 * equal.
 */
public class Day {

    private final Calendar calendar;

    public Day(Calendar calendar) {
        this.calendar = (Calendar) calendar.clone();
    }

    private int dateKey() {
        return calendar.get(Calendar.YEAR) * 10000 + calendar.get(Calendar.MONTH) * 100
                + calendar.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Day && ((Day) o).dateKey() == dateKey();
    }

    @Override
    public int hashCode() {
        return dateKey();
    }
}
