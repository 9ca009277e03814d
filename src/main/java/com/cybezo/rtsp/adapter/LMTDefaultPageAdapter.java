/*
 * Supplies a ViewPager with six fixed pages, each a pager_item layout showing one drawable from
 * mResources in order. instantiateItem adds the inflated view to the container and returns it as
 * the page key. isViewFromObject matches views by identity, and destroyItem removes the view
 * again.
 */
package com.cybezo.rtsp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.cybezo.rtsp.R;

public class LMTDefaultPageAdapter extends PagerAdapter {
    Context mContext;
    LayoutInflater mLayoutInflater;
    int[] mResources = new int[] {
        R.drawable.pic_gui1, R.drawable.pic_gui2, R.drawable.pic_gui3,
        R.drawable.pic_gui4, R.drawable.pic_gui5, R.drawable.pic_gui6
    };

    public LMTDefaultPageAdapter(Context context) {
        this.mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mResources.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This cast and the one in destroyItem need pager_item's root to be a RelativeLayout; any
        // other root type throws ClassCastException.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.pager_item, container, false);

        ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);
        imageView.setImageResource(mResources[position]);

        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout) object);
    }
}
