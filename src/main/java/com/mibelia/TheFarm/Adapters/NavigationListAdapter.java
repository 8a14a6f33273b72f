package com.mibelia.TheFarm.Adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Rows of the drawer menu in Principal: one title per row, with its logo on the left when a logo
 * array is given (it may be null). The row of the current section is highlighted.
 */
public class NavigationListAdapter extends BaseAdapter {

    private final Activity activity;
    private final Drawable[] logos;
    private final String[] titles;
    private final int selectedPos;

    public NavigationListAdapter(Activity activity, Drawable[] logos, String[] titles, int selectedPos) {
        this.activity = activity;
        this.logos = logos;
        this.titles = titles;
        this.selectedPos = selectedPos;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(android.R.id.text1);
        title.setText(titles[position]);
        Drawable logo = logos != null && position < logos.length ? logos[position] : null;
        title.setCompoundDrawablesWithIntrinsicBounds(logo, null, null, null);

        // The current section gets bold text on a light overlay.
        boolean selected = position == selectedPos;
        title.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        convertView.setBackgroundColor(selected ? 0x33FFFFFF : Color.TRANSPARENT);
        return convertView;
    }
}
