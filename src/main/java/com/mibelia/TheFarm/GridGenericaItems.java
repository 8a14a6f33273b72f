/*
 * Shows the items of one folder, passed in the intent under "item", in a two-column grid with
 * pull-to-refresh. onCreate closes with an error toast when there are no extras; otherwise it sets
 * up the action bar and swipe layout and loads the items. cargarItems fetches from the folder URL,
 * tags the items through Utils.addCategoriesToItems and installs a new adapter. The items,
 * adapter, grid, swipeLayout and no_items fields come from GenericGridView and are shared by all
 * three methods.
 */
package com.mibelia.TheFarm;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Toast;

import com.mibelia.TheFarm.AdapterItems.AdapterGeneralGrid;
import com.mibelia.TheFarm.Aspect.GetBannerAspect;
import com.mibelia.TheFarm.Aspect.GetBannerAspectAds;
import com.mibelia.TheFarm.Aspect.SendStatsGoogleAspect;
import com.mibelia.TheFarm.GenericViews.GenericGridView;
import com.mibelia.TheFarm.Utilities.Utils;

import mibelia.com.clonesdk.Api.API;
import mibelia.com.clonesdk.Interfaces.CallbackGetItems;
import mibelia.com.clonesdk.Models.Item;
import mibelia.com.clonesdk.Models.ItemFolder;

import java.util.ArrayList;

public final class GridGenericaItems extends GenericGridView {
    private ItemFolder item;

    public static GridGenericaItems newInstance() {
        GridGenericaItems fragment = new GridGenericaItems();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(getApplication().getResources().getDrawable(R.drawable.transparencia));
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayUseLogoEnabled(true);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) { item = (ItemFolder) bundle.getSerializable("item");
        } else { Toast.makeText(this, getResources().getString(R.string.error_info), Toast.LENGTH_SHORT).show(); this.finish(); return; }
        getActionBar().setTitle(item.getName());
        // Fixes the grid at two columns.
        grid.setRequestedColumnCount(2);
        swipeLayout.setEnabled(true);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reruns the same folder request; cargarItems stops the spinner when the
                // answer arrives.
                cargarItems();
            }
        });
        swipeLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        cargarItems();
        // Banner and analytics hooks run once the screen is set up
        String className = GridGenericaItems.class.getSimpleName();
        new GetBannerAspect().dameBaner(className, this);
        new GetBannerAspectAds().dameBaner(className, this);
        new SendStatsGoogleAspect().sendTrack(className, this);
    }

    /**
     * Called once from onCreate and again on each pull-to-refresh; each call issues a new request
     * for the folder URL.
     */
    final void cargarItems() {
        new API().getDatos(this, item.getUrl(), new CallbackGetItems() {
            @Override
            public void getItems(ArrayList<Item> arrayItems, boolean todoOK, ProgressDialog pd) {
                // A failed request and an empty list both show no_items. The adapter is only
                // replaced when items are present; an answered but empty list clears the grid.
                if (todoOK) {
                    no_items.setVisibility(View.GONE);
                    items = arrayItems;
                    // Passes "notification" as both arguments to tag the fetched list in place
                    // before it is shown.
                    Utils.addCategoriesToItems(items, "notification", "notification");
                    if (items.size() > 0) {
                        // A successful non-empty load always builds a new adapter around the new
                        // list rather than updating the old one.
                        adapter = new AdapterGeneralGrid(GridGenericaItems.this, items, grid);
                        grid.setAdapter(adapter.getNewAdapter());
                    } else { adapter.clear(); no_items.setVisibility(View.VISIBLE);}
                } else { no_items.setVisibility(View.VISIBLE); }
                // Runs for every outcome, so the progress dialog and the refresh spinner never
                // stay on after an answer.
                if (pd != null && pd.isShowing()) { pd.dismiss(); }
                swipeLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Notifies the current adapter on every return to the foreground, including the first
        // resume right after onCreate.
        adapter.notifyDataSetChanged();
    }
}
