package com.applikeysolutions.cosmocalendar.selection.criteria;

import java.util.Calendar;

/**
 * Stand-in for CosmoCalendar's BaseCriteria (not served): a rule that selects the days passing it.
 */
public abstract class BaseCriteria {
    public abstract boolean isCriteriaPassed(Calendar day);
}
