package com.google.android.gms.tasks;

/**
 * Stand-in for play-services-tasks' Task (served only as an AAR): the result of an asynchronous
 * operation. Listeners are called on the main thread once it has completed.
 */
public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    public abstract Exception getException();

    /** The result of a successful task; a failed one throws its exception wrapped. */
    public abstract TResult getResult();

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
