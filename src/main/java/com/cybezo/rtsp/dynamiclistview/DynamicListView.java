package com.cybezo.rtsp.dynamiclistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * ListView whose rows can be lifted (hoverRow, e.g. from a row's drag handle) and dragged up or
 * down to reorder them. A floating image of the row follows the finger; each time it passes the
 * middle of a neighbour the adapter swaps the two items. The adapter hears when a hover starts and
 * ends.
 */
public class DynamicListView extends ListView {

    /** One drag of a row. */
    public static class HoverEvent {
    }

    private DynamicArrayAdapter<?> dynamicAdapter;
    private BitmapDrawable hoverCell;
    private View hiddenRow;
    private final Rect hoverBounds = new Rect();
    private int mobilePosition = INVALID_POSITION;
    private float lastY;

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDynamicAdapter(DynamicArrayAdapter<?> adapter) {
        dynamicAdapter = adapter;
        super.setAdapter(adapter);
    }

    /** True when an adapter is set and no row is being dragged. */
    public boolean canHoverRows() {
        return dynamicAdapter != null && hoverCell == null;
    }

    /** Lifts the row at position; the current touch then drags it. */
    public void hoverRow(int position) {
        View row = getChildAt(position - getFirstVisiblePosition());
        if (!canHoverRows() || row == null || row.getWidth() == 0 || row.getHeight() == 0) {
            return;
        }
        hoverCell = new BitmapDrawable(getResources(), dynamicAdapter.getBitmapForMobileRow(row));
        hoverBounds.set(row.getLeft(), row.getTop(), row.getRight(), row.getBottom());
        hoverCell.setBounds(hoverBounds);
        mobilePosition = position;
        updateRowVisibility();
        invalidate();
        dynamicAdapter.startedHoverEvent(new HoverEvent());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = ev.getY();
        }
        if (hoverCell == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                int dy = Math.round(y - lastY);
                if (dy != 0) {
                    lastY = y;
                    moveHover(dy);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The row's own view (the drag handle) took the down event; let it see the end.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
                endHover();
                break;
        }
        return true;
    }

    private void moveHover(int dy) {
        int top = Math.max(-hoverBounds.height() / 2,
                Math.min(hoverBounds.top + dy, getHeight() - hoverBounds.height() / 2));
        hoverBounds.offsetTo(hoverBounds.left, top);
        hoverCell.setBounds(hoverBounds);

        // Scroll while the floating row sticks out at the top or bottom edge.
        if (hoverBounds.top < 0 && canScrollList(-1)) {
            scrollListBy(Math.min(-1, hoverBounds.top));
        } else if (hoverBounds.bottom > getHeight() && canScrollList(1)) {
            scrollListBy(Math.max(1, hoverBounds.bottom - getHeight()));
        }

        swapWithNeighbour();
        updateRowVisibility();
        invalidate();
    }

    private void swapWithNeighbour() {
        int centerY = hoverBounds.centerY();
        View above = getChildAt(mobilePosition - 1 - getFirstVisiblePosition());
        View below = getChildAt(mobilePosition + 1 - getFirstVisiblePosition());
        int target = INVALID_POSITION;
        if (below != null && mobilePosition + 1 < getCount()
                && centerY > below.getTop() + below.getHeight() / 2) {
            target = mobilePosition + 1;
        } else if (above != null && mobilePosition - 1 >= 0
                && centerY < above.getTop() + above.getHeight() / 2) {
            target = mobilePosition - 1;
        }
        if (target == INVALID_POSITION) {
            return;
        }
        dynamicAdapter.swapItems(mobilePosition, target);
        mobilePosition = target;
        dynamicAdapter.notifyDataSetChanged();
    }

    private void endHover() {
        HoverEvent event = new HoverEvent();
        hoverCell = null;
        mobilePosition = INVALID_POSITION;
        updateRowVisibility();
        invalidate();
        dynamicAdapter.finishedHoverEvent(event);
    }

    /** The dragged row's own place stays empty; a row hidden before shows again. */
    private void updateRowVisibility() {
        View row = (mobilePosition == INVALID_POSITION) ? null
                : getChildAt(mobilePosition - getFirstVisiblePosition());
        if (row == hiddenRow) {
            return;
        }
        if (hiddenRow != null) {
            hiddenRow.setVisibility(VISIBLE);
        }
        hiddenRow = row;
        if (row != null) {
            row.setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        updateRowVisibility();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (hoverCell != null) {
            hoverCell.draw(canvas);
        }
    }
}
