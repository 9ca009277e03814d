/*
 * Pages through a fixed list of fragments, each of which must implement SetLMVChangeListener.
 * Before a page is returned, getItem hands it the grid-change listener given to the constructor,
 * so page events reach the owner.
 */
package com.cybezo.rtsp.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cybezo.rtsp.api.LMTChangeGridListener;
import com.cybezo.rtsp.common.SetLMVChangeListener;

import java.util.ArrayList;

public class LMTLiveCameraAdapter extends FragmentStatePagerAdapter {

    private LMTChangeGridListener mLMTChangeGridListener;
    ArrayList<Fragment> mArrayList;

    {

        // Instance initializers run before the constructor body, so the constructor's assignment
        // replaces this listener.
        mLMTChangeGridListener = new LMTChangeGridListener() {

            public void onChanged(int i, int j) {

                mLMTChangeGridListener.onChanged(i, j);

            }

        };

    }

    public LMTLiveCameraAdapter(FragmentManager fm, ArrayList<Fragment> arrayList, LMTChangeGridListener lmtChangeGridListener) {

        super(fm);

        this.mArrayList = arrayList;
        mLMTChangeGridListener = lmtChangeGridListener;

    }

    @Override
    public Fragment getItem(int position) {

        // The cast throws ClassCastException if a fragment in the list does not implement
        // SetLMVChangeListener.
        SetLMVChangeListener setLMVChangeListener = (SetLMVChangeListener) mArrayList.get(position);
        setLMVChangeListener.setLMTChangeGridListener(mLMTChangeGridListener);

        return mArrayList.get(position);

    }

    @Override
    public int getCount() {

        return  mArrayList.size();

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        return super.instantiateItem(container, position);

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        super.destroyItem(container, position, object);

    }
}
