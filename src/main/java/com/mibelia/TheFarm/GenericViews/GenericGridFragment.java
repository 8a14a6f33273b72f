/*
 * Shows a list of Items in an AsymmetricGridView and keeps entries current from a local broadcast.
 * onCreateView inflates the layout, turns off swipe-refresh, and configures the grid. It wires a
 * click listener that launches the tapped item through ItemLauncher, builds the adapter over the
 * items list, and registers the receiver. The receiver swaps in an updated ItemGame by id and
 * rebinds the grid. onDestroy unregisters the receiver with the same activity context.
 */
package com.mibelia.TheFarm.GenericViews;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mibelia.TheFarm.AdapterItems.AdapterGeneralGrid;
import com.mibelia.TheFarm.Engine.ItemLauncher;
import com.mibelia.TheFarm.R;
import com.mibelia.TheFarm.Utilities.Utils;
import com.mibelia.asymetricgridview.widget.AsymmetricGridView;

import mibelia.com.clonesdk.Models.Item;
import mibelia.com.clonesdk.Models.ItemGame;
import mibelia.com.clonesdk.Models.ItemMultimedia;

import java.util.ArrayList;

public class GenericGridFragment extends Fragment {
    public Activity fa;
    public AsymmetricGridView grid;
    public TextView no_items;
    public SwipeRefreshLayout swipeLayout;
    public ArrayList<Item> items = new ArrayList<>();
    public AdapterGeneralGrid adapter;
    /**
     * Read only in onCreateView, so a new value must be set before the view is created.
     */
    public int num_columns = 2;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View layout = inflater.inflate(R.layout.grid_activity_generic,null);
        fa = super.getActivity();
        no_items = (TextView) layout.findViewById(R.id.no_items);
        swipeLayout = (SwipeRefreshLayout)layout. findViewById(R.id.swipe_container);
        // Pull-to-refresh is disabled, so the SwipeRefreshLayout only hosts the grid.
        swipeLayout.setEnabled(false);
        grid = (AsymmetricGridView) layout.findViewById(R.id.listView);
        grid.setRequestedColumnCount(num_columns);
        grid.setAllowReordering(false);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {
                // Negative positions are ignored, so nothing is launched for them.
                if (pos >= 0) {

                    Item item =  (Item) parent.getAdapter().getItem(pos);
                    if(item != null){
                        if(item instanceof ItemMultimedia){
                            // For a photo, the whole items list and the tapped position go to the
                            // conversion, so the launched item is built from them and not from the
                            // single photo.
                            if(item.getSubtype().equals("Photos")){
                                item = Utils.convertMultimediaPhotoToGallery((ItemMultimedia)item,items,pos);
                            }
                        }

                        ItemLauncher il = new ItemLauncher();
                        il.launchItem(fa, item);
                    }
                }


            }
        });


        adapter = new AdapterGeneralGrid(fa, items,grid);


        // The action is "ACTUALIZO_ITEM_" plus the app_name string, so only senders that build the
        // same action reach this receiver. The matching unregister is in onDestroy.
        LocalBroadcastManager.getInstance(fa).registerReceiver(mMessageReceiver,
                new IntentFilter("ACTUALIZO_ITEM_"+getResources().getString(R.string.app_name)));

        return layout;
    }


    /**
     * The "item" extra is cast to ItemGame. A missing bundle or extra leaves nuevoItem null, and
     * nothing changes.
     */
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle b = intent.getExtras();
            ItemGame nuevoItem = null;
            if(b != null){
                nuevoItem =  (ItemGame) b.getSerializable("item");
            }
            if(nuevoItem != null) {
                int tam = items.size();
                for (int i = 0; i < tam; i++) {
                    // Only the first entry with an equal id is replaced. With no match, the list
                    // and the grid stay as they are.
                    if(items.get(i).getId().equals(nuevoItem.getId())){
                        items.set(i, nuevoItem);
                        adapter.notifyDataSetChanged();
                        // Besides notifying the adapter, the grid gets the adapter returned by
                        // getNewAdapter.
                        grid.setAdapter(adapter.getNewAdapter());
                        break;
                    }

                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the grid when the fragment comes back, so entries changed while it was paused
        // are shown.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(fa).unregisterReceiver(mMessageReceiver);
    }


}
