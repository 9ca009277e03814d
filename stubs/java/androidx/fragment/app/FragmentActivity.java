package androidx.fragment.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Stand-in for androidx.fragment.app.FragmentActivity (not served): an Activity whose
 * FragmentManager follows its lifecycle; Back pops the fragment back stack first.
 */
public class FragmentActivity extends Activity {
    private final FragmentManager mFragments = new FragmentManager(this);

    public FragmentManager getSupportFragmentManager() {
        return mFragments;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragments.moveToState(FragmentManager.CREATED);
    }

    @Override
    protected void onStart() {
        mFragments.moveToState(FragmentManager.ACTIVITY_CREATED);
        mFragments.executePendingTransactions();
        super.onStart();
        mFragments.moveToState(FragmentManager.STARTED);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        mFragments.executePendingTransactions();
        mFragments.moveToState(FragmentManager.RESUMED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mFragments.moveToState(FragmentManager.STARTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mFragments.moveToState(FragmentManager.ACTIVITY_CREATED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFragments.moveToState(FragmentManager.INITIALIZING);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mFragments.dispatchConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        mFragments.executePendingTransactions();
        if (!mFragments.popNow(null, 0)) {
            super.onBackPressed();
        }
    }
}
