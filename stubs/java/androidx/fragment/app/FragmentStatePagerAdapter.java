package androidx.fragment.app;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Stand-in for androidx.fragment.app.FragmentStatePagerAdapter (not served): each page is a
 * fragment added to the given manager with the pager as its container, and removed again when
 * the pager drops the page. The page shown gets setUserVisibleHint(true), the others false.
 */
public abstract class FragmentStatePagerAdapter extends PagerAdapter {
    private final FragmentManager mManager;
    private FragmentTransaction mCurTransaction;
    private Fragment mPrimary;

    @Deprecated
    public FragmentStatePagerAdapter(FragmentManager fm) {
        mManager = fm;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
        Fragment fragment = getItem(position);
        if (fragment != mPrimary) {
            fragment.setUserVisibleHint(false);
        }
        if (mCurTransaction == null) {
            mCurTransaction = mManager.beginTransaction();
        }
        mCurTransaction.add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mManager.beginTransaction();
        }
        mCurTransaction.remove((Fragment) object);
        if (object == mPrimary) {
            mPrimary = null;
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != mPrimary) {
            if (mPrimary != null) {
                mPrimary.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setUserVisibleHint(true);
            }
            mPrimary = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            FragmentTransaction transaction = mCurTransaction;
            mCurTransaction = null;
            transaction.execute();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
