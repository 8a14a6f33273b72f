package com.mibelia.asymetricgridview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * One row of an AsymmetricGridView: its cells side by side, left to right.
 */
public class IcsLinearLayout extends LinearLayout {

    public IcsLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }
}
