/*
 * Places every item view side by side in one row. onMeasure gives each child its natural width,
 * and onLayout lines them up edge to edge, shifted left by scrollOffset. A GestureDetector handles
 * all touches: a scroll changes the offset and requests a layout, and a single tap looks for the
 * child under the finger. Every data change rebuilds all the child views at once, with no
 * recycling.
 */
package autobackground.cutout.Subfile;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list laid out from left to right. A drag scrolls it sideways and a tap on an item reports an
 * item click. Every item gets its view when the adapter is set or changes.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * How many pixels the row is shifted left; onLayout keeps it within range.
     */
    private int scrollOffset;
    private final GestureDetector gestureDetector;
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            addItemViews();
        }

        @Override
        public void onInvalidated() {
            addItemViews();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // The down event must be claimed, or the detector never receives the rest of the
                // gesture and cannot report scrolls or taps.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the new x. A drag to the left therefore gives
                // a positive distance, which raises the offset and moves the items left.
                scrollOffset += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    // Children are added in adapter order, so a child's index equals its adapter
                    // position. Only the horizontal range is checked.
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        return performItemClick(child, i, adapter.getItemId(i));
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            // The old adapter is unregistered so that its later changes no longer rebuild this
            // list.
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        // A new adapter starts scrolled back to its first item.
        scrollOffset = 0;
        addItemViews();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        // Items are not selected in this list, only clicked.
    }

    private void addItemViews() {
        // Every view is built from scratch each time: getView receives null as convertView, and
        // all items exist as views at once.
        removeAllViewsInLayout();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View child = adapter.getView(i, null, this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                // Items without layout params of their own take their natural width and the full
                // height.
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            // addViewInLayout adds the child without requesting a layout each time, so the loop
            // makes a single requestLayout at the end.
            addViewInLayout(child, -1, params, true);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        // An unspecified width lets each child take its natural width. The row's own width comes
        // from the parent's spec, not from the children.
        int anyWidth = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, anyWidth, heightMeasureSpec);
            height = Math.max(height, child.getMeasuredHeight());
        }
        // The height is the tallest child plus the vertical padding, limited by the parent's spec.
        // The width is whatever the parent allows, or the suggested minimum when the spec is
        // unspecified.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int total = 0;
        for (int i = 0; i < getChildCount(); i++) {
            total += getChildAt(i).getMeasuredWidth();
        }
        // The offset stays between the first item at the left edge and the last at the right.
        scrollOffset = Math.max(0, Math.min(scrollOffset, total - getWidth()));
        int x = getPaddingLeft() - scrollOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child keeps its measured size and is aligned to the top, just below the
            // padding.
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
