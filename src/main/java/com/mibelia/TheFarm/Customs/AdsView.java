/*
 * A RelativeLayout that adds no behavior; its three constructors pass straight to the parent so it
 * can be made in code or inflated from XML, with or without a default style.
 */
package com.mibelia.TheFarm.Customs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AdsView extends RelativeLayout {

    public AdsView(Context context) {
        super(context);
    }

    public AdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
