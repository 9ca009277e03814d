package com.bumptech.glide;

import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for Glide 4 (served only as an AAR that needs unserved parts): the entry point of
 * Glide.with(...).load(url).into(imageView).
 */
public final class Glide {

    private Glide() {
    }

    public static RequestManager with(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("You cannot start a load on a null Context");
        }
        return new RequestManager();
    }

    public static RequestManager with(Fragment fragment) {
        if (fragment.getContext() == null) {
            throw new IllegalArgumentException(
                    "You cannot start a load on a fragment before it is attached");
        }
        return new RequestManager();
    }
}
