package com.cybezo.rtsp.dynamiclistview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Abstract list adapter which handles an ArrayList of items which need to be sortable via Drag and drop.
 * This class also watches the DynamicListView object which it is attached to.
 * Based on the listener events it provides index information to update the model view.
 *
 */
public abstract class DynamicArrayAdapter<T> extends ArrayAdapter<T>
{

    private ItemSwapListener swapListener;
    private RowHoverListener hoverListener;

    /**
     * Stays null until a color is set; null means the drag bitmap is returned as drawn, with no
     * fill.
     */
    private Integer backgroundColor = null;

    public DynamicArrayAdapter(Context context, int textViewResourceId, List<T> users){
        super(context, textViewResourceId, users);
    }

    /**
     * Setting a background color for the floating image over the dragged list item.
     *
     * @param backgroundColor The color to use as the images background.
     */
    public void fillTranslarentMobileRowBackground(Integer backgroundColor){
        this.backgroundColor = backgroundColor;
    }

    /**
     *
     * Add a listener to watch this view for swap events to persist them.
     *
     * @param swapListener The swapListener to watch this adapters events.
     */
    public void setOnItemsSwappedListener(final ItemSwapListener swapListener) {
        this.swapListener = swapListener;
    }

    /**
     * Add a listener to watch this adapters event of hovering rows over each other.
     * This can be used to display button on the list items.
     *
     * @param hoverListener The listener which gets informed about hover events.
     */
    public void setOnRowHoverListener(final RowHoverListener hoverListener) {
        this.hoverListener = hoverListener;
    }

    /**
     * Gets called by DynamicListView. Handles the actual swapping of the model items.
     *
     * @param startPosition The current index of the item dragging.
     * @param endPosition The index where the dragged item should be swapped to.
     */
    public void swapItems(int startPosition, int endPosition) {
        // The model is reordered before the listener runs, so the listener already sees the new
        // order.
        doItemSwap(startPosition, endPosition);

        // The listener is optional; without it the swap is not reported anywhere.
        if (swapListener != null) {
            swapListener.onItemsSwapped(startPosition, endPosition);
        }
    }

    /**
     * Gets called by DynamicListView if a {@link HoverEvent} finishes. Notifies the listener of a
     * {@link RowHoverListener} about this event.
     *
     * @param finishedHoverEvent The HoverEvent which was finished.
     */
    public void finishedHoverEvent(DynamicListView.HoverEvent finishedHoverEvent) {
        if(hoverListener != null){
            hoverListener.onHoverEventFinished(finishedHoverEvent);
        }
    }

    /**
     * Gets called by DynamicListView if a {@link HoverEvent} starts. Notifies the listener of a
     * {@link RowHoverListener} about this event.
     *
     * @param startedHoverEvent The HoverEvent which was started.
     */
    public void startedHoverEvent(DynamicListView.HoverEvent startedHoverEvent) {
        if(hoverListener != null){
            hoverListener.onHoverEventStarted(startedHoverEvent);
        }
    }

    /**
     * Gets bitmap for floating view
     *
     * @param rowView The view represents selected row.
     */
    public Bitmap getBitmapForMobileRow(View rowView){
        Bitmap bitmap = getBitmapFromView(rowView);
        // The fill is applied only when a color was set; the returned bitmap is new either way.
        if(backgroundColor != null){
            bitmap = fillTransparentRowBackground(bitmap, backgroundColor);
        }
        return bitmap;
    }

    /**
     * Create a bitmap from view
     *
     * @param view The view used to generate a bitmap.
     */
    private Bitmap getBitmapFromView(View view) {
        // The size matches the view's current layout. A view not yet laid out has zero width or
        // height, and createBitmap throws then.
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(),
                view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        view.draw(canvas);
        return returnedBitmap;
    }


    private Bitmap fillTransparentRowBackground(Bitmap sourceBitmap,int color) {

        // A mutable copy is needed because a Canvas can only draw into a mutable bitmap;
        // sourceBitmap is left untouched.
        Bitmap newBitmap = sourceBitmap.copy(sourceBitmap.getConfig(),true);

        Canvas canvas = new Canvas(newBitmap);
        Rect r = new Rect(0,0,sourceBitmap.getWidth(),sourceBitmap.getHeight());
        Paint customPaint = new Paint();
        customPaint.setStyle(Paint.Style.FILL);
        customPaint.setColor(color);

        // The fill covers the whole copy first. Redrawing the source on top then lets the color
        // show only through transparent or partly transparent pixels. Reversing these two draws
        // would hide the row behind the color.
        canvas.drawRect(r, customPaint);
        canvas.drawBitmap(sourceBitmap, 0, 0, null);
        return newBitmap;
    }

    /**
     * Need to handle the actual item swap in the {@link T} array.
     *
     * @param mobileIndex The current position of the dragged item.
     * @param newPosition The position where the dragged item was dropped.
     */
    protected abstract void doItemSwap(int mobileIndex, int newPosition);

    /**
     * Listener which notifies others that a swap has happened.
     *
     */
    public interface ItemSwapListener {
        /**
         * Called by the {@link DynamicArrayAdapter} after a successfully swap action.
         *
         * @param item1Index The item which was originally the one to be moved.
         * @param item2Index The item that was the one to be moved into the place of.
         */
        public void onItemsSwapped(int item1Index, int item2Index);
    }

    /**
     * Listener which notifies others that a hover event happened.
     *
     */
    public interface RowHoverListener {

        /**
         * Called by the {@link DynamicArrayAdapter} if a row hovering state changes.
         *
         * @param finishedHoverEvent The hover event which finished.
         */
        public void onHoverEventFinished(DynamicListView.HoverEvent finishedHoverEvent);

        /**
         * Called by the {@link DynamicArrayAdapter} if a row hovering state changes.
         *
         * @param startedHoverEvent The hover event which started.
         */
        public void onHoverEventStarted(DynamicListView.HoverEvent startedHoverEvent);
    }

}
