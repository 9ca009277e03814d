package com.applikeysolutions.cosmocalendar.selection.criteria;

/**
 * Stand-in for CosmoCalendar's BaseCriteria (not served): a rule for the days to select; a
 * selection manager is made with it, and nothing here asks it about a day.
 */
public abstract class BaseCriteria {
}
