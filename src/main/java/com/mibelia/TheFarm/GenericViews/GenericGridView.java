/*
 * Activity version of the item grid, with three columns, a home button that closes it, and banner
 * and tracking requests. onCreate sets the content view, disables swipe-refresh, configures the
 * grid and wires a click listener that launches the tapped item through ItemLauncher. It then
 * builds the adapter over items, registers the update receiver, and requests the two banners and
 * the screen track under the class's simple name. The receiver replaces an entry by id and
 * notifies the adapter. onResume notifies it again, and onDestroy unregisters the receiver.
 */
package com.mibelia.TheFarm.GenericViews;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelia.TheFarm.AdapterItems.AdapterGeneralGrid;
import com.mibelia.TheFarm.Aspect.GetBannerAspect;
import com.mibelia.TheFarm.Aspect.GetBannerAspectAds;
import com.mibelia.TheFarm.Aspect.SendStatsGoogleAspect;
import com.mibelia.TheFarm.Engine.ItemLauncher;
import com.mibelia.TheFarm.R;
import com.mibelia.TheFarm.Utilities.Utils;
import com.mibelia.asymetricgridview.widget.AsymmetricGridView;

import mibelia.com.clonesdk.Models.Item;
import mibelia.com.clonesdk.Models.ItemGame;
import mibelia.com.clonesdk.Models.ItemMultimedia;

import java.util.ArrayList;

public class GenericGridView extends Activity{

    public AsymmetricGridView grid;
    public RelativeLayout cargador;
    public TextView no_items;
    public SwipeRefreshLayout swipeLayout;
    public ArrayList<Item> items = new ArrayList<>();
    public AdapterGeneralGrid adapter;
    /**
     * Read once in onCreate when the grid is configured, so changing it later does not reshape an
     * existing grid.
     */
    public int num_columas = 3;


        @Override
        public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grid_activity_generic);
        no_items = (TextView) this.findViewById(R.id.no_items);
        swipeLayout = (SwipeRefreshLayout) this.findViewById(R.id.swipe_container);
        // Pull-to-refresh is disabled, so the SwipeRefreshLayout only wraps the grid.
        swipeLayout.setEnabled(false);
            grid = (AsymmetricGridView) this.findViewById(R.id.listView);
            grid.setRequestedColumnCount(num_columas);
            grid.setAllowReordering(false);
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos,
                                        long id) {
                    // Negative positions are skipped, so no launch happens for them.
                    if (pos >= 0) {

                        Item item =  (Item) parent.getAdapter().getItem(pos);
                        if(item != null){
                            if(item instanceof ItemMultimedia){
                                // A photo is replaced by the result of converting it with the full
                                // items list and its position, and that result is launched
                                // instead.
                                if(item.getSubtype().equals("Photos")){
                                    item = Utils.convertMultimediaPhotoToGallery((ItemMultimedia)item,items,pos);
                                }
                            }
                            ItemLauncher il = new ItemLauncher();
                            il.launchItem(GenericGridView.this, item);
                        }
                    }


                }
            });


            // The adapter gets this activity, the shared items list and the grid.
            adapter = new AdapterGeneralGrid(this, items,grid);


            // The action string is "ACTUALIZO_ITEM_" plus app_name, and onDestroy removes this
            // registration.
            LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                    new IntentFilter("ACTUALIZO_ITEM_"+getResources().getString(R.string.app_name)));

            // Once the screen is built: load the banners, then send the screen tracking
            String className = GenericGridView.class.getSimpleName();
            // All three calls receive the simple class name "GenericGridView" as their key.
            new GetBannerAspect().dameBaner(className, this);
            new GetBannerAspectAds().dameBaner(className, this);
            new SendStatsGoogleAspect().sendTrack(className, this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home button closes this screen. Other menu items go to the default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A broadcast without extras or without an "item" entry is ignored. The extra is cast to
     * ItemGame.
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
                    // The first entry whose id equals the broadcast item's id is replaced. Unlike
                    // the fragment grid, only notifyDataSetChanged runs here, with no new adapter.
                    if(items.get(i).getId().equals(nuevoItem.getId())){
                        items.set(i, nuevoItem);
                        adapter.notifyDataSetChanged();
                        break;
                    }

                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the grid whenever the activity returns to the foreground.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the activity itself as context, matching the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

}
