package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Stand-in for ViewPagerIndicator's CirclePageIndicator (not served): one dot per page of a
 * ViewPager, centred in a row, the current page's dot filled and the others drawn as rings. It
 * follows the pager's page changes.
 */
public class CirclePageIndicator extends View {

    private static final int COLOR = 0xFF9E9E9E;

    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private ViewPager mViewPager;
    private boolean mListening;

    /**
     * Radius (4dp) and colour are fixed and the layout's attributes go only to View, unlike the
     * library, which reads fill, stroke, radius and centring from its styleable attributes;
     * touches on the dots do nothing here either.
     */
    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRadius = 4 * density;
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(COLOR);
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setColor(COLOR);
        mPaintStroke.setStrokeWidth(density);
    }

    public void setViewPager(final ViewPager view) {
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        if (mViewPager != view) {
            mViewPager = view;
            // A pager is listened to once; the listener ignores a pager that is no longer ours.
            view.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                // Scroll offsets are ignored, so the filled dot jumps when a page is selected,
                // unlike the library, which slides it with the drag unless snapping is set.
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    if (mViewPager == view) {
                        invalidate();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
        requestLayout();
        invalidate();
    }

    private int pageCount() {
        return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = pageCount();
        int wantWidth = (int) (getPaddingLeft() + getPaddingRight() + (count * 2 + (count - 1)) * mRadius + 2);
        int wantHeight = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 2);
        setMeasuredDimension(resolveSize(Math.max(wantWidth, 0), widthMeasureSpec),
                resolveSize(wantHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = pageCount();
        if (count == 0) {
            return;
        }
        int current = mViewPager.getCurrentItem();
        float step = 3 * mRadius;
        float rowWidth = (count - 1) * step;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            float cx = left + i * step;
            if (i == current) {
                canvas.drawCircle(cx, cy, mRadius, mPaintFill);
            } else {
                canvas.drawCircle(cx, cy, mRadius - mPaintStroke.getStrokeWidth() / 2, mPaintStroke);
            }
        }
    }
}
