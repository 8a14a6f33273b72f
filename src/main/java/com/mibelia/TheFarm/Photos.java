/*
 * Grid fragment that fetches one fixed item collection from the API and shows it in three columns.
 * onViewCreated turns on pull-to-refresh, whose handler reruns the same fetch, then starts the
 * first load and the banner and stats calls. cargarItems hands a callback to API.getDatos. The
 * callback stores the result in the inherited items, builds a new grid adapter when the list is
 * non-empty, switches the empty-state view, dismisses any progress dialog and stops the refresh
 * spinner.
 */
package com.mibelia.TheFarm;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.mibelia.TheFarm.AdapterItems.AdapterGeneralGrid;
import com.mibelia.TheFarm.Aspect.GetBannerAspect;
import com.mibelia.TheFarm.Aspect.GetBannerAspectAds;
import com.mibelia.TheFarm.Aspect.SendStatsGoogleAspect;
import com.mibelia.TheFarm.GenericViews.GenericGridFragment;

import mibelia.com.clonesdk.Api.API;
import mibelia.com.clonesdk.Interfaces.CallbackGetItems;
import mibelia.com.clonesdk.Models.Item;

import java.util.ArrayList;

public class Photos extends GenericGridFragment {



    public static Photos newInstance() {
        Photos fragment = new Photos();
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeLayout.setEnabled(true);

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                cargarItems();
            }
        });
        //Setting the refres colors on the swipe
        swipeLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        grid.setRequestedColumnCount(3);
        cargarItems();

        // Load the banners, then report the screen to the stats tracker
        String className = Photos.class.getSimpleName();
        new GetBannerAspect().dameBaner(className, this);
        new GetBannerAspectAds().dameBaner(className, this);
        new SendStatsGoogleAspect().sendTrack(className, this);
    }


    final void cargarItems() {

        API api = new API();
        api.getDatos(fa, "https://items.example/api/v1.0/item/560a982ffd81353c35cc66b3", new CallbackGetItems() {

            @Override
            public void getItems(ArrayList<Item> arrayItems, boolean result, ProgressDialog pd) {

                // A failed call and a successful call with zero items both show no_items. Only a
                // non-empty list builds a new adapter, so an empty result leaves the previous
                // adapter on the grid.
                if (result) {

                    no_items.setVisibility(View.GONE);
                    items = arrayItems;

                    if (items.size() > 0) {


                        adapter = new AdapterGeneralGrid(fa, items, grid);
                        grid.setAdapter(adapter.getNewAdapter());

                    } else {

                        no_items.setVisibility(View.VISIBLE);
                    }
                } else {
                    no_items.setVisibility(View.VISIBLE);
                }

                // The callback may receive no dialog, hence the null check before dismissing.
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }

                // Runs on every outcome, so the pull-to-refresh spinner stops whether the load
                // succeeded or not.
                swipeLayout.setRefreshing(false);

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the adapter built by the most recent non-empty load.
        adapter.notifyDataSetChanged();

    }
}
