package com.applikeysolutions.cosmocalendar.selection;

import com.applikeysolutions.cosmocalendar.model.Day;
import com.applikeysolutions.cosmocalendar.selection.criteria.BaseCriteria;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for CosmoCalendar's MultipleSelectionManager (not served): a selection of any number
 * of days, held with the criteria it was made with; toggling a day adds or removes it and tells
 * the listener.
 */
public class MultipleSelectionManager {

    private final List<BaseCriteria> criteriaList = new ArrayList<BaseCriteria>();
    private final Set<Day> selectedDays = new HashSet<Day>();
    private final OnDaySelectedListener onDaySelectedListener;

    public MultipleSelectionManager(OnDaySelectedListener onDaySelectedListener) {
        this(Collections.<BaseCriteria>emptyList(), onDaySelectedListener);
    }

    public MultipleSelectionManager(BaseCriteria criteria, OnDaySelectedListener onDaySelectedListener) {
        this(Collections.singletonList(criteria), onDaySelectedListener);
    }

    public MultipleSelectionManager(List<BaseCriteria> criteriaList, OnDaySelectedListener onDaySelectedListener) {
        if (criteriaList != null) {
            this.criteriaList.addAll(criteriaList);
        }
        this.onDaySelectedListener = onDaySelectedListener;
    }

    public void toggleDay(Day day) {
        if (!selectedDays.remove(day)) {
            selectedDays.add(day);
        }
        onDaySelectedListener.onDaySelected();
    }
}
