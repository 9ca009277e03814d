package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Stand-in for the DragSortListView library (not served): a ListView whose rows can be moved by
 * dragging. A long press on a row picks it up, the row follows the finger, and on release the
 * DropListener is told drop(from, to) with the row's old and new positions.
 */
public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    private DropListener mDropListener;
    private boolean mDragEnabled = true;

    private final int mTouchSlop;
    private int mDownPosition = INVALID_POSITION;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;
    private int mDragFrom = INVALID_POSITION;
    private View mDragView;

    private final Runnable mStartDrag = new Runnable() {
        @Override
        public void run() {
            startDrag();
        }
    };

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDropListener(DropListener l) {
        mDropListener = l;
    }

    /** As in the library, an adapter that is a DropListener becomes the drop listener. */
    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter instanceof DropListener) {
            mDropListener = (DropListener) adapter;
        }
        super.setAdapter(adapter);
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
        if (!enabled) {
            cancelDrag();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (trackTouch(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (trackTouch(ev)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /** Follows one gesture; true while a row is being dragged (the event is then consumed). */
    private boolean trackTouch(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                cancelDrag();
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
                if (mDragEnabled && mDropListener != null && mDownPosition >= getHeaderViewsCount()
                        && mDownPosition < getCount() - getFooterViewsCount()) {
                    postDelayed(mStartDrag, ViewConfiguration.getLongPressTimeout());
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    mDragView.setTranslationY(ev.getY() - mDownY);
                    return true;
                }
                if (Math.abs(ev.getY() - mDownY) > mTouchSlop || Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    removeCallbacks(mStartDrag);
                }
                return false;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    int to = positionAt(ev.getY());
                    int from = mDragFrom;
                    cancelDrag();
                    if (mDropListener != null && to != INVALID_POSITION) {
                        mDropListener.drop(from, to);
                    }
                    return true;
                }
                removeCallbacks(mStartDrag);
                return false;
            case MotionEvent.ACTION_CANCEL:
                boolean wasDragging = mDragging;
                cancelDrag();
                return wasDragging;
            default:
                return mDragging;
        }
    }

    private void startDrag() {
        View row = getChildAt(mDownPosition - getFirstVisiblePosition());
        if (row == null) {
            return;
        }
        mDragging = true;
        mDragFrom = mDownPosition - getHeaderViewsCount();
        mDragView = row;
        mDragView.setAlpha(0.6f);
        getParent().requestDisallowInterceptTouchEvent(true);
        // The rows stop seeing this gesture: no click or press state from it.
        MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, mDownX, mDownY, 0);
        super.onTouchEvent(cancel);
        cancel.recycle();
        setPressed(false);
    }

    private void cancelDrag() {
        removeCallbacks(mStartDrag);
        if (mDragView != null) {
            mDragView.setTranslationY(0);
            mDragView.setAlpha(1f);
        }
        mDragView = null;
        mDragging = false;
        mDragFrom = INVALID_POSITION;
    }

    /** The data position of the row under y (by the rows' laid-out bounds), clamped to the data. */
    private int positionAt(float y) {
        int dataCount = getCount() - getHeaderViewsCount() - getFooterViewsCount();
        if (dataCount <= 0 || getChildCount() == 0) {
            return INVALID_POSITION;
        }
        int position = getLastVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            if (y < getChildAt(i).getBottom()) {
                position = getFirstVisiblePosition() + i;
                break;
            }
        }
        return Math.max(0, Math.min(position - getHeaderViewsCount(), dataCount - 1));
    }
}
