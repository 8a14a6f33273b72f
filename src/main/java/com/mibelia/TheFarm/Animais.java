/*
 * Shows a pull-to-refresh list of items fetched from a remote endpoint. onViewCreated enables the
 * swipe layout, attaches AnimaisRefreshListener and makes the first cargarAnimal call, and each
 * later swipe calls cargarAnimal again. The fetch callback tags every returned item with a
 * subtype, puts them in a fresh AdapterGeneral on the list view, then closes the progress dialog
 * and the refresh spinner.
 */
package com.mibelia.TheFarm;

import android.app.ProgressDialog;
import android.os.Bundle;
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

public class Animais extends GenericListFragment {
    public static Animais newInstance() {
        return new Animais();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeLayout.setEnabled(true);
        // The listener only calls cargarAnimal, so a swipe repeats the same load as the first one.
        swipeLayout.setOnRefreshListener(new AnimaisRefreshListener(this));
        swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        cargarAnimal();

        // Banner and tracking hooks run once the view is set up
        String className = Animais.class.getSimpleName();
        new GetBannerAspect().dameBaner(className, this);
        new GetBannerAspectAds().dameBaner(className, this);
        new SendStatsGoogleAspect().sendTrack(className, this);
    }

    /**
     * Package-private so AnimaisRefreshListener can call it; fa, lv, no_items and swipeLayout are
     * not declared here, so they come from the parent fragment.
     */
    final void cargarAnimal() {

            new API().getDatos(fa, "https://farm.example/api/v1.0/item/560bc9767e07d2c44553b5d3", new CallbackGetItems() {
                @Override
                public void getItems(ArrayList<Item> arrayItems, boolean result, ProgressDialog pd) {
                    // On a failed fetch the list and empty view keep what they showed before; a
                    // successful but empty result shows no_items instead.
                    if (result) {
                        if (arrayItems.size() > 0) {
                            no_items.setVisibility(View.GONE);
                            items = createArrayCategories(arrayItems, "Animai");
                            adapter = new AdapterGeneral(fa, items);
                            lv.setAdapter(adapter);
                        } else {
                            no_items.setVisibility(View.VISIBLE);
                        }
                    }
                    // Runs on success and failure alike, so a failed refresh also stops the
                    // spinner.
                    pd.dismiss();
                    swipeLayout.setRefreshing(false);

                }
            });
    }

    /**
     * Sets the subtype on each item in place and returns the same list, e.g. three fetched items
     * all end up with subtype "Animai".
     */
    private ArrayList<Item> createArrayCategories(ArrayList<Item> allItems, String subtype) {
        try {
            for (int i = 0; i < allItems.size(); i++) {
                Item item = allItems.get(i);
                item.setSubtype(subtype);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return allItems;
    }
}
