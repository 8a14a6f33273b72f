/*
 * Receives the badge list for a Badges screen and writes straight into its grid, items, adapter
 * and no_items fields.
 */
package com.mibelia.TheFarm;

import android.app.ProgressDialog;
import android.view.View;

import com.mibelia.TheFarm.AdapterItems.AdapterGeneralGrid;

import mibelia.com.clonesdk.Interfaces.CallbackGetItems;
import mibelia.com.clonesdk.Models.Item;

import java.util.ArrayList;

class BadgesCallback implements CallbackGetItems {
    final Badges badges;

    BadgesCallback(Badges badges) {
        this.badges = badges;
    }

    @Override
    public void getItems(ArrayList<Item> arrayItems, boolean result, ProgressDialog pd) {
        // A failed request and an empty list both show no_items; only a non-empty list builds an
        // AdapterGeneralGrid, and the grid uses that adapter's getNewAdapter result.
        if (result) {
            badges.no_items.setVisibility(View.GONE);
            badges.items = arrayItems;
            if (badges.items.size() > 0) {
                badges.adapter = new AdapterGeneralGrid(badges, badges.items, badges.grid);
                badges.grid.setAdapter(badges.adapter.getNewAdapter());
            } else {
                badges.no_items.setVisibility(View.VISIBLE);
            }
        } else {
            badges.no_items.setVisibility(View.VISIBLE);
        }
        // Guarded because the dialog may be null or already closed.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }
}
