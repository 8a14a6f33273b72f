/*
 * List adapter that delegates each row to a per-type item adapter found by reflection. The item's
 * type string, with its first letter upper-cased, is appended to "Adapter" in this package; for
 * example, "game" resolves to AdapterGame. A new instance of that class then builds the row. Any
 * failure, such as an unknown type, an empty type string or a class that is not an
 * InterfaceAdapterItem, is caught, and a blank or passed-in view is returned instead.
 */
package com.mibelia.TheFarm.AdapterItems;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.mibelia.TheFarm.R;

import mibelia.com.clonesdk.Interfaces.InterfaceAdapterItem;
import mibelia.com.clonesdk.Models.Item;

import java.util.ArrayList;

public class AdapterGeneral extends ArrayAdapter<Item> {

    private final Activity context;
    private ArrayList<Item> items;
    private LayoutInflater inflater;

    public AdapterGeneral(Activity context, ArrayList<Item> items) {
        super(context, R.layout.item_game, items);
        this.items = items;
        this.context = context;
        inflater = context.getLayoutInflater();
    }

    @Override
    public int getViewTypeCount() {
        // Reports one view type per item, with a minimum of 1, so an empty list still returns a
        // valid count.
        return (items.size() >= 1) ? items.size() : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InterfaceAdapterItem itemAdapter;
        Class<? extends InterfaceAdapterItem> adapterClass;
        View view;
        try {
            String typeCap = Character.toUpperCase(items.get(position).getType().charAt(0)) + items.get(position).getType().substring(1);
            adapterClass = Class.forName("com.mibelia.TheFarm.AdapterItems.Adapter" + typeCap).asSubclass(InterfaceAdapterItem.class);
            itemAdapter = adapterClass.newInstance();
            view = itemAdapter.returnView(convertView, items.get(position), inflater, context, parent);
            // Only the first row, and only when its type resolves to "Good", gets top padding
            // equal to marketplace_header_height.
            if (typeCap.equals("Good") && position == 0) {
                view.setPadding(0, context.getResources().getDimensionPixelOffset(R.dimen.marketplace_header_height), 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Fallback when resolving or binding throws: the recycled view if there is one,
            // otherwise an empty View.
            view = convertView == null ? new View(context) : convertView;
        }

        return view;
    }

    @Override
    public boolean isEmpty() {
        // Always false, so the list never treats the adapter as empty, even with no items.
        return false;
    }

    /**
     * Integer keys for View.setTag and getTag. Each item adapter stores its item id under its own
     * key, as AdapterGame does with GAME, to decide whether a recycled row can be reused.
     */
    public enum TAG {
        FOLDER(-10), GAME(-11), GOOD(-12), LINK(-13), SECONDSCREEN(-14), TEXT(-15), WEB(-16),
        FAVORITOS(-17), POLL(-18), NOTIFICATION(-19), MULTIMEDIA(-20), ACTOR(-21);

        private final int value;

        TAG(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
