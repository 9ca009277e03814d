package androidx.fragment.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for androidx.fragment.app.Fragment (not served): a piece of a screen with its own
 * lifecycle, driven by the FragmentManager it is added to.
 */
public class Fragment {
    int mState = FragmentManager.INITIALIZING;
    FragmentManager mFragmentManager;
    FragmentManager mChildFragmentManager;
    FragmentActivity mActivity;
    Bundle mArguments;
    String mTag;
    int mContainerId;
    View mView;
    boolean mAdded;
    boolean mDetached;
    int mBackStackNesting;

    public Fragment() {
    }

    // ---- lifecycle callbacks, overridden by screens ----

    public void onAttach(Context context) {
        if (context instanceof Activity) {
            onAttach((Activity) context);
        }
    }

    @Deprecated
    public void onAttach(Activity activity) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    // ---- state and host ----

    public final FragmentActivity getActivity() {
        return mActivity;
    }

    public Context getContext() {
        return mActivity;
    }

    public final Resources getResources() {
        if (mActivity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        }
        return mActivity.getResources();
    }

    public final String getString(int resId) {
        return getResources().getString(resId);
    }

    public View getView() {
        return mView;
    }

    public final Bundle getArguments() {
        return mArguments;
    }

    public void setArguments(Bundle args) {
        mArguments = args;
    }

    public final String getTag() {
        return mTag;
    }

    public final int getId() {
        return mContainerId;
    }

    /** The manager this fragment is added to (null before it is added). */
    @Deprecated
    public final FragmentManager getFragmentManager() {
        return mFragmentManager;
    }

    /** The manager for fragments placed inside this one; its state follows this fragment's. */
    public final FragmentManager getChildFragmentManager() {
        if (mChildFragmentManager == null) {
            mChildFragmentManager = new FragmentManager(this);
            if (mActivity != null) {
                mChildFragmentManager.attachHost(mActivity);
            }
            mChildFragmentManager.moveToState(mState);
        }
        return mChildFragmentManager;
    }

    /** No caller sets a target fragment, so there is none. */
    public final Fragment getTargetFragment() {
        return null;
    }

    public final boolean isAdded() {
        return mActivity != null && mAdded;
    }

    public final boolean isVisible() {
        return isAdded() && mView != null && mView.getWindowToken() != null
                && mView.getVisibility() == View.VISIBLE;
    }

    @Deprecated
    public void setUserVisibleHint(boolean isVisibleToUser) {
    }

    /** The inflater onCreateView gets. */
    @Deprecated
    public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
        return LayoutInflater.from(mActivity);
    }

    public void startActivity(Intent intent) {
        if (mActivity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }
        mActivity.startActivity(intent);
    }

    /** The result reaches the hosting activity's onRequestPermissionsResult. */
    @Deprecated
    public final void requestPermissions(String[] permissions, int requestCode) {
        if (mActivity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }
        mActivity.requestPermissions(permissions, requestCode);
    }

    // ---- steps run by FragmentManager ----

    void performAttach(FragmentActivity activity) {
        mActivity = activity;
        if (mChildFragmentManager != null) {
            mChildFragmentManager.attachHost(activity);
        }
        onAttach((Context) activity);
    }

    void performCreate() {
        onCreate(null);
        if (mChildFragmentManager != null) {
            mChildFragmentManager.moveToState(FragmentManager.CREATED);
        }
    }

    /** Creates the view and places it in the container (if any). */
    void performCreateView(ViewGroup container) {
        mView = onCreateView(getLayoutInflater(null), container, null);
        if (mView != null) {
            if (container != null) {
                if (mView.getParent() != null) {
                    ((ViewGroup) mView.getParent()).removeView(mView);
                }
                container.addView(mView);
            }
        }
        if (mChildFragmentManager != null) {
            mChildFragmentManager.moveToState(FragmentManager.ACTIVITY_CREATED);
        }
    }

    void performStart() {
        onStart();
        if (mChildFragmentManager != null) {
            mChildFragmentManager.moveToState(FragmentManager.STARTED);
        }
    }

    void performResume() {
        onResume();
        if (mChildFragmentManager != null) {
            mChildFragmentManager.moveToState(FragmentManager.RESUMED);
        }
    }

    void performPause() {
        if (mChildFragmentManager != null) {
            mChildFragmentManager.moveToState(FragmentManager.STARTED);
        }
        onPause();
    }

    void performStop() {
        if (mChildFragmentManager != null) {
            mChildFragmentManager.moveToState(FragmentManager.ACTIVITY_CREATED);
        }
        onStop();
    }

    void performDestroyView() {
        if (mChildFragmentManager != null) {
            mChildFragmentManager.moveToState(FragmentManager.CREATED);
        }
        onDestroyView();
        if (mView != null && mView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        mView = null;
    }

    void performDestroy() {
        if (mChildFragmentManager != null) {
            mChildFragmentManager.moveToState(FragmentManager.INITIALIZING);
        }
        onDestroy();
    }

    void performDetach() {
        onDetach();
        mActivity = null;
    }

    void performConfigurationChanged(Configuration newConfig) {
        onConfigurationChanged(newConfig);
        if (mChildFragmentManager != null) {
            mChildFragmentManager.dispatchConfigurationChanged(newConfig);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + Integer.toHexString(System.identityHashCode(this))
                + (mTag != null ? " tag=" + mTag : "") + "}";
    }
}
