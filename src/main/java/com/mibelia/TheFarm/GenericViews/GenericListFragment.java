/*
 * Shows Items in an ObservableListView inside a drawer layout whose drawer is locked closed.
 * onCreateView inflates the layout into the layout field, locks the drawer and disables
 * swipe-refresh. onViewCreated wires the click listener that launches tapped items through
 * ItemLauncher, builds an AdapterGeneral over items and registers the update receiver. It also
 * requests the two banners and the screen track under the class's simple name. The receiver
 * replaces an entry by id, and onDestroy unregisters it before calling super.
 */
package com.mibelia.TheFarm.GenericViews;

import android.app.Activity;
import android.app.ListFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.mibelia.TheFarm.AdapterItems.AdapterGeneral;
import com.mibelia.TheFarm.Aspect.GetBannerAspect;
import com.mibelia.TheFarm.Aspect.GetBannerAspectAds;
import com.mibelia.TheFarm.Aspect.SendStatsGoogleAspect;
import com.mibelia.TheFarm.Engine.ItemLauncher;
import com.mibelia.TheFarm.R;
import com.mibelia.TheFarm.Utilities.Utils;

import mibelia.com.clonesdk.Models.Item;
import mibelia.com.clonesdk.Models.ItemGame;
import mibelia.com.clonesdk.Models.ItemMultimedia;

import java.util.ArrayList;

public class GenericListFragment extends ListFragment {

    public DrawerLayout mDrawerLayout;
    public ArrayList<Item> items = new ArrayList<>();
    public ObservableListView lv;
    public AdapterGeneral adapter;
    public SwipeRefreshLayout swipeLayout;
    public Activity fa;
    public TextView no_items;

    /**
     * Kept so that onViewCreated can find the list in the view inflated by onCreateView.
     */
    public View layout;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        layout = inflater.inflate(R.layout.list_activity_generic, null);
        fa = super.getActivity();

        no_items = (TextView) layout.findViewById(R.id.no_items);
        mDrawerLayout = (DrawerLayout) layout.findViewById(R.id.drawer_layout);
        // Locked closed, so the drawer cannot be opened by a swipe.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        swipeLayout = (SwipeRefreshLayout) layout.findViewById(R.id.swipe_container);
        // Pull-to-refresh is disabled, so the SwipeRefreshLayout only wraps the list.
        swipeLayout.setEnabled(false);
        no_items = (TextView) layout.findViewById(R.id.no_items);


        return layout;

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Looked up through the layout field, not the view parameter, so onCreateView must have
        // run first.
        lv = (ObservableListView) layout.findViewById(R.id.lista);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {
                // Negative positions are ignored, so no launch happens for them.
                if (pos >= 0) {

                    Item item =  (Item) parent.getAdapter().getItem(pos);
                    if(item != null){
                        if(item instanceof ItemMultimedia){
                            if(item.getSubtype().equals("Photos")){
                                // A photo is swapped for the result of converting it with the full
                                // items list and its position, and that result is what gets
                                // launched.
                                item = Utils.convertMultimediaPhotoToGallery((ItemMultimedia)item,items,pos);
                            }
                        }
                        ItemLauncher il = new ItemLauncher();
                        il.launchItem(fa, item);
                    }
                }


            }
        });


        // The adapter is built over the shared items list and the activity captured in
        // onCreateView.
        adapter = new AdapterGeneral(fa, items);


        // The filter action is "ACTUALIZO_ITEM_" plus app_name. It is registered with the activity
        // stored in fa, which onDestroy uses to unregister.
        LocalBroadcastManager.getInstance(fa).registerReceiver(mMessageReceiver,
                new IntentFilter("ACTUALIZO_ITEM_"+getResources().getString(R.string.app_name)));

        // Once the view is set up: load the banners, then send the screen tracking
        String className = GenericListFragment.class.getSimpleName();
        // The banner and tracking helpers receive this fragment and the simple class name
        // "GenericListFragment".
        new GetBannerAspect().dameBaner(className, this);
        new GetBannerAspectAds().dameBaner(className, this);
        new SendStatsGoogleAspect().sendTrack(className, this);

    }

    /**
     * A broadcast without extras, or without an "item" entry, leaves the list unchanged.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle b = intent.getExtras();
            ItemGame nuevoItem = null;
            if(b != null){
                // "item" is the Serializable ItemGame that RetoGenerico sends.
                nuevoItem =  (ItemGame) b.getSerializable("item");
            }
            if(nuevoItem != null) {
                int tam = items.size();
                for (int i = 0; i < tam; i++) {
                    // The first entry whose id equals the broadcast item's id is replaced and the
                    // adapter is notified. Without a match, nothing happens.
                    if(items.get(i).getId().equals(nuevoItem.getId())){
                        items.set(i, nuevoItem);
                        adapter.notifyDataSetChanged();
                        break;
                    }

                }
            }
        }
    };

    /**
     * Unlike the grid screens, resuming does not notify the adapter, so the list changes only
     * through the receiver.
     */
    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        // Unregisters with the same fa context used for registration, before the fragment's own
        // teardown.
        LocalBroadcastManager.getInstance(fa).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

}
