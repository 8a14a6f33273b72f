/*
 * Lists videos in a swipe-to-refresh list built on the inherited list fragment fields. Items are
 * fetched from the API on every resume and on each pull-to-refresh, tagged with the video subtype,
 * and wrapped in a fresh general adapter. Screen setup also requests banners and reports the
 * screen view.
 */
package com.mibelia.TheFarm;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.mibelia.TheFarm.AdapterItems.AdapterGeneral;
import com.mibelia.TheFarm.Aspect.GetBannerAspect;
import com.mibelia.TheFarm.Aspect.GetBannerAspectAds;
import com.mibelia.TheFarm.Aspect.SendStatsGoogleAspect;
import com.mibelia.TheFarm.GenericViews.GenericListFragment;

import mibelia.com.clonesdk.Api.API;
import mibelia.com.clonesdk.Interfaces.CallbackGetItems;
import mibelia.com.clonesdk.Models.Item;

import java.util.ArrayList;

public class Videos  extends GenericListFragment {

    public static Videos newInstance() {
        Videos f = new Videos();

        return f;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pull-to-refresh re-runs the same load as onResume, so both paths share one callback that
        // ends the refresh spinner.
        swipeLayout.setEnabled(true);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                cargarVideos();

            }
        });
        swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Load the banners for this screen, then report the screen view
        String className = Videos.class.getSimpleName();
        new GetBannerAspect().dameBaner(className, this);
        new GetBannerAspectAds().dameBaner(className, this);
        new SendStatsGoogleAspect().sendTrack(className, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        cargarVideos();
    }

    /**
     * Runs asynchronously; the callback receives the fetched list, a success flag and the progress
     * dialog, which the callback dismisses.
     */
    final void cargarVideos(){
        API api = new API();
        api.getDatos(fa, "https://app.example/api/v1.0/item/560a97ebfd81353c35cc66ae", new CallbackGetItems() {
            @Override
            public void getItems(ArrayList<Item> arrayItems, boolean result, ProgressDialog pd) {
                if (result) {
                    // A successful but empty result shows the empty-state view instead of
                    // replacing the adapter, while a failed call leaves the current list
                    // untouched.
                    if (arrayItems.size() > 0) {
                        items = createArrayCategories(arrayItems);
                        adapter = new AdapterGeneral(fa, items);
                        lv.setAdapter(adapter);
                    } else {
                        no_items.setVisibility(View.VISIBLE);
                    }
                }
                // The dialog is dismissed and the spinner stopped whatever the result, so neither
                // stays on screen after a failure.
                pd.dismiss();
                swipeLayout.setRefreshing(false);
            }
        });
    }
    /**
     * Marks each item in place and returns the same list; if an item throws, the error is printed
     * and the list comes back with only the earlier items marked.
     */
    private ArrayList<Item> createArrayCategories(ArrayList<Item> allItems) {
        try {

            for(int i = 0; i < allItems.size(); i++) {
                allItems.get(i).setSubtype("video");
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return allItems;
    }
}
