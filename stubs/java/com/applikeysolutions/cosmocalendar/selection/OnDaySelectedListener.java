package com.applikeysolutions.cosmocalendar.selection;

/**
 * Stand-in for CosmoCalendar's OnDaySelectedListener (not served): told when the selection
 * changes.
 */
public interface OnDaySelectedListener {
    void onDaySelected();
}
