/*
 * Grid counterpart of AdapterGeneral. It resolves a per-type item adapter by reflection, with
 * "Grid" appended to the class name, so "game" resolves to AdapterGameGrid. It creates a fresh
 * instance of that adapter for each cell and returns the view it builds. getNewAdapter wraps this
 * adapter in an AsymmetricGridViewAdapter tied to the grid given to the constructor. TAG_GRID
 * supplies the tag keys that the grid item adapters use to decide whether a recycled cell can be
 * kept.
 */
package com.mibelia.TheFarm.AdapterItems;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.mibelia.TheFarm.R;
import com.mibelia.asymetricgridview.widget.AsymmetricGridView;
import com.mibelia.asymetricgridview.widget.AsymmetricGridViewAdapter;

import mibelia.com.clonesdk.Interfaces.InterfaceAdapterItem;
import mibelia.com.clonesdk.Models.Item;

import java.util.ArrayList;

public class AdapterGeneralGrid extends ArrayAdapter<Item> {

    private final Activity context;
    private ArrayList<Item> items;
    private LayoutInflater inflater;
    private final AsymmetricGridView grid;

    public AdapterGeneralGrid(Activity context, ArrayList<Item> items, AsymmetricGridView grid) {
        super(context, R.layout.item_link, items);
        this.items = items;
        this.context = context;
        inflater = context.getLayoutInflater();
        this.grid = grid;
    }

    /**
     * Builds a new wrapper on each call; every wrapper shares this adapter and its item list.
     */
    public AsymmetricGridViewAdapter<?> getNewAdapter() {
        return new AsymmetricGridViewAdapter<Item>(context, grid, this);
    }


    @Override
    public int getViewTypeCount() {
        // One view type per item, with a floor of 1 for an empty list.
        return (items.size() >= 1) ? items.size() : 1;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InterfaceAdapterItem itemAdapter;
        Class<? extends InterfaceAdapterItem> adapterClass;
        try {
            String typeCap = Character.toUpperCase(items.get(position).getType().charAt(0)) + items.get(position).getType().substring(1);
            // Builds the class name from "Adapter", the capitalised type and the suffix "Grid". If
            // the type string is empty, charAt throws before the lookup, and the catch below
            // handles it.
            adapterClass = Class.forName("com.mibelia.TheFarm.AdapterItems.Adapter" + typeCap + "Grid").asSubclass(InterfaceAdapterItem.class);
            itemAdapter = adapterClass.newInstance();
            convertView = itemAdapter.returnView(convertView, items.get(position), inflater, context, parent);

        } catch (Exception e) {
            e.printStackTrace();
            // convertView is only replaced when returnView succeeds, so on failure the incoming
            // view is returned, or a new empty View if there was none.
            if (convertView == null) convertView = new View(context);
        }

        return convertView;
    }

    /**
     * Tag keys for grid cells, kept apart from AdapterGeneral.TAG's values (-10 to -21), so list
     * and grid tags never share a key.
     */
    public enum TAG_GRID {
        BADGE(-30), FOLDER(-31), GAME(-32), SECONDSCREEN(-33), WEB(-34), POLL(-35), TEXT(-36),
        MULTIMEDIA(-37), ACTOR(-38);

        private final int value;

        TAG_GRID(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
