package com.mibelia.TheFarm.Adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Rows of the drawer menu in Principal: one title per row, with its logo on the left when a logo
 * array is given (it may be null). The row of the current section is highlighted.
 */
public class NavigationListAdapter extends ArrayAdapter<String> {

    private final Drawable[] logos;
    private final int selectedPos;

    public NavigationListAdapter(Activity activity, Drawable[] logos, String[] titles, int selectedPos) {
        super(activity, android.R.layout.simple_list_item_1, titles);
        this.logos = logos;
        this.selectedPos = selectedPos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView title = (TextView) super.getView(position, convertView, parent);
        Drawable logo = logos != null && position < logos.length ? logos[position] : null;
        title.setCompoundDrawablesWithIntrinsicBounds(logo, null, null, null);

        // The current section gets bold text on a light overlay.
        boolean selected = position == selectedPos;
        title.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        title.setBackgroundColor(selected ? 0x33FFFFFF : Color.TRANSPARENT);
        return title;
    }
}
