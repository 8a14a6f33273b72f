/*
 * Makes a horizontally scrolling tab bar tied to a ViewPager. setViewPager builds one tab per
 * adapter page inside an inner TabStrip and attaches one shared page listener. That listener
 * passes each scroll position and offset to the strip, which draws the indicator, and it scrolls
 * this view so the tab stays centred. Tabs are either inflated from the layout given to
 * setCustomTabView or built in code as bold, centred TextViews. setCustomTabView and
 * setDistributeEvenly only affect tabs built later, so they must be called before setViewPager.
 */
package com.mibelia.TheFarm.Customs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab bar for a ViewPager: one tab per page, titled by getPageTitle. Tapping a tab selects its
 * page, and a line under the selected tab follows the pager while it scrolls.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final TabStrip tabStrip;
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    private boolean distributeEvenly;
    private ViewPager viewPager;

    /**
     * The one listener instance lets setViewPager detach it from the previous pager before
     * attaching it to the new one.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            tabStrip.onPageScrolled(position, positionOffset);
            View tab = tabStrip.getChildAt(position);
            // Worked example: a tab with left 300 px and width 200 px, offset 0.5, in a 600 px
            // view scrolls to 300 + 100 - 200 = 200.
            if (tab != null) {
                // Keeps the selected tab centred.
                scrollTo((int) (tab.getLeft() + positionOffset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2, 0);
            }
        }

        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                // Exactly one tab is marked selected, so tab layouts can style the selected tab
                // through state lists.
                tabStrip.getChildAt(i).setSelected(i == position);
            }
            // The indicator is set under the selected tab with no offset, ending any partway
            // slide.
            tabStrip.onPageScrolled(position, 0);
        }
    };

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the strip to the full width when the tabs are narrower, which
        // even distribution needs so the weights have space to share.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Tabs are inflated from layoutResId, with the title in its TextView textViewId.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    /**
     * Indicator colours, used in turn for the tabs (one colour for all is usual).
     */
    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.colors = colors;
        tabStrip.invalidate();
    }

    /**
     * When true, the tabs share the whole width equally.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * Builds the tabs from the pager's current adapter; call again after changing the adapter.
     */
    public void setViewPager(ViewPager pager) {
        // The old tabs are always removed first, so a null pager or one without an adapter leaves
        // an empty bar.
        tabStrip.removeAllViews();
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        pager.addOnPageChangeListener(pageListener);

        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab;
            TextView title;
            if (tabViewLayoutId != 0) {
                tab = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
                title = (TextView) tab.findViewById(tabViewTextViewId);
            } else {
                // 16dp in pixels, for example 32 px at density 2.
                int padding = (int) (16 * getResources().getDisplayMetrics().density);
                title = new TextView(getContext());
                title.setGravity(Gravity.CENTER);
                title.setTypeface(Typeface.DEFAULT_BOLD);
                title.setAllCaps(true);
                title.setPadding(padding, padding, padding, padding);
                tab = title;
            }
            if (distributeEvenly) {
                // Width 0 with weight 1 gives each tab an equal share of the strip's width.
                tab.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
            title.setText(adapter.getPageTitle(i));
            // Copied into a final local so that each click listener keeps its own page index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field, so the click goes to whichever pager is bound when it
                    // happens.
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tab);
        }
        // Selects the pager's current page and places the indicator before any scroll event
        // arrives.
        pageListener.onPageSelected(pager.getCurrentItem());
    }

    /**
     * Row of tabs that draws the indicator line under the selected one.
     */
    private static class TabStrip extends LinearLayout {

        private final Paint paint = new Paint();
        private final int thickness;
        private int[] colors = {0xFF33B5E5};
        private int position;
        private float offset;

        TabStrip(Context context) {
            super(context);
            // 3dp converted to pixels, the height of the indicator line.
            thickness = (int) (3 * getResources().getDisplayMetrics().density);
            // A LinearLayout skips onDraw unless told otherwise, and the indicator would never
            // appear.
            setWillNotDraw(false);
        }

        void onPageScrolled(int position, float offset) {
            this.position = position;
            this.offset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            View tab = getChildAt(position);
            if (tab == null) {
                return;
            }
            float left = tab.getLeft();
            float right = tab.getRight();
            View next = getChildAt(position + 1);
            // Worked example: offset 0.25, current tab 0..100 and next tab 100..250 give a line
            // from 25 to 137.5.
            if (offset > 0 && next != null) {
                // Slides the line towards the next tab while the pager moves.
                left += (next.getLeft() - left) * offset;
                right += (next.getRight() - right) * offset;
            }
            // Colours repeat by tab position; with two colours, tab 2 uses the first again.
            paint.setColor(colors[position % colors.length]);
            // The line is drawn along the bottom edge and is thickness pixels tall.
            canvas.drawRect(left, getHeight() - thickness, right, getHeight(), paint);
        }
    }
}
