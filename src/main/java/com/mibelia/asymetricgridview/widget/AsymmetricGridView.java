package com.mibelia.asymetricgridview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A grid drawn as a list of rows, each row holding as many items as fit in the requested column
 * count (see AsymmetricGridViewAdapter). Item clicks report the item's position, not the row's.
 */
public class AsymmetricGridView extends ListView {

    private int requestedColumnCount = 2;
    private boolean allowReordering;
    private OnItemClickListener onItemClickListener;

    public AsymmetricGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRequestedColumnCount(int count) {
        requestedColumnCount = count;
    }

    /**
     * Kept for the callers; items always stay in adapter order.
     */
    public void setAllowReordering(boolean allow) {
        allowReordering = allow;
    }

    public int getNumColumns() {
        return Math.max(1, requestedColumnCount);
    }

    /**
     * Width of one column; before the first layout the screen width stands in for the view's.
     */
    public int getColumnWidth() {
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        return (width - getPaddingLeft() - getPaddingRight()) / getNumColumns();
    }

    /**
     * The listener gets cell clicks only, with the item position (see fireOnItemClick).
     */
    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    void fireOnItemClick(int position, View cell) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(this, cell, position, position);
        }
    }
}
