package com.google.android.gms.tasks;

/**
 * Stand-in for play-services-tasks' OnCompleteListener (served only as an AAR): called once the
 * task has completed, successfully or not.
 */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
