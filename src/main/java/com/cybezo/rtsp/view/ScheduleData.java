package com.cybezo.rtsp.view;

/**
 * One camera's motion-schedule settings, as ScheduleTimer reads them.
 */
public interface ScheduleData {
    /** The ui_schedule JSON array text. */
    String schedule();

    /** 0 off, 1 always on, 2 by schedule. */
    int chMotion();

    int schedule_func();

    int motion_func();

    /** The camera name (chname). */
    String name();

    int human_detect();
}
