package com.applikeysolutions.cosmocalendar.selection;

import com.applikeysolutions.cosmocalendar.model.Day;
import com.applikeysolutions.cosmocalendar.selection.criteria.BaseCriteria;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for CosmoCalendar's MultipleSelectionManager (not served): a selection of any number
 * of days; toggling a day adds or removes it and tells the listener. The criteria it is made with
 * are read by nothing, so it does not keep them.
 */
public class MultipleSelectionManager {

    private final Set<Day> selectedDays = new HashSet<Day>();
    private final OnDaySelectedListener onDaySelectedListener;

    public MultipleSelectionManager(OnDaySelectedListener onDaySelectedListener) {
        this.onDaySelectedListener = onDaySelectedListener;
    }

    public MultipleSelectionManager(BaseCriteria criteria, OnDaySelectedListener onDaySelectedListener) {
        this(onDaySelectedListener);
    }

    public MultipleSelectionManager(List<BaseCriteria> criteriaList, OnDaySelectedListener onDaySelectedListener) {
        this(onDaySelectedListener);
    }

    public void toggleDay(Day day) {
        if (!selectedDays.remove(day)) {
            selectedDays.add(day);
        }
        onDaySelectedListener.onDaySelected();
    }
}
