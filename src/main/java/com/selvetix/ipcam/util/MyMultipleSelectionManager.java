/*
 * Extends the calendar library's multiple-selection manager so that each tap on a day also reaches
 * an OnDayClickedListener, set through setOnDayClickedListener, after the normal toggle. The
 * constructors only pass their arguments to the base class.
 */
package com.selvetix.ipcam.util;

import com.applikeysolutions.cosmocalendar.model.Day;
import com.applikeysolutions.cosmocalendar.selection.MultipleSelectionManager;
import com.applikeysolutions.cosmocalendar.selection.OnDaySelectedListener;
import com.applikeysolutions.cosmocalendar.selection.criteria.BaseCriteria;

import java.util.List;

public class MyMultipleSelectionManager extends MultipleSelectionManager {

    private OnDayClickedListener mOnDayClickedListener;

    public void setOnDayClickedListener(OnDayClickedListener listener) {
        this.mOnDayClickedListener = listener;
    }

    public MyMultipleSelectionManager(OnDaySelectedListener onDaySelectedListener) {
        super(onDaySelectedListener);
    }

    public MyMultipleSelectionManager(BaseCriteria baseCriteria, OnDaySelectedListener onDaySelectedListener) {
        super(baseCriteria, onDaySelectedListener);
    }

    public MyMultipleSelectionManager(List<BaseCriteria> baseCriteriaList, OnDaySelectedListener onDaySelectedListener) {
        super(baseCriteriaList, onDaySelectedListener);
    }

    @Override
    public void toggleDay(Day day) {
        // Only a NullPointerException from the base toggle is caught. Any other exception
        // propagates and skips the listener.
        try {
            super.toggleDay(day);
        }
        catch (NullPointerException ex) {
            // ignored so the click listener is still notified
        }

        if (mOnDayClickedListener != null) {
            mOnDayClickedListener.onDayClicked(day);
        }
    }

    public interface OnDayClickedListener {
        void onDayClicked(Day day);
    }
}
