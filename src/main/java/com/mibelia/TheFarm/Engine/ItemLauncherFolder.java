/*
 * Launches a folder item by first copying the subtype from its extra_data JSON onto the item and
 * then branching on it. A schedule subtype does nothing. A randomContainer asks the API for a
 * child and relaunches it through the base ItemLauncher. Any other or missing subtype loads the
 * folder by id through cargarItems, which chooses the screen from the fetched folder's subtype,
 * not the original item's.
 */
package com.mibelia.TheFarm.Engine;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mibelia.TheFarm.FolderDetail_Grid;
import com.mibelia.TheFarm.GridGenericaItems;

import mibelia.com.clonesdk.Api.API;
import mibelia.com.clonesdk.Interfaces.CallbackGetItem;
import mibelia.com.clonesdk.Models.Item;

import org.json.JSONObject;

public class ItemLauncherFolder extends ItemLauncher {

    @Override
    public void launchItem(final Context context, final Item item) {
        // Malformed extra_data, or extra_data without "subtype", is only logged, and the item
        // keeps whatever subtype it already had.
        try {
            JSONObject extra_data = new JSONObject(item.getExtra_data());
            item.setSubtype(extra_data.getString("subtype"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String subtype = item.getSubtype();
        if (subtype != null) {
            // Matching uses contains and schedule is tested first, so a subtype containing both
            // words does nothing.
            if (subtype.contains("schedule")) {

            } else if (subtype.contains("randomContainer")) {
                // Fetches a child item and relaunches it through the base ItemLauncher, so the
                // status and attempt checks apply to it. A failed fetch launches nothing.
                new API().getChildFolder(context, item.getId(), new CallbackGetItem() {
                    @Override
                    public void getItem(Item item, boolean succes, ProgressDialog pd) {
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                        // The callback's item parameter shadows the outer folder item, so the
                        // fetched child is the one launched.
                        if (succes) new ItemLauncher().launchItem(context, item);
                    }
                });
            } else {
                cargarItems(context, item);
            }

        } else {
            cargarItems(context, item);
        }


    }


    /**
     * Fetches the folder by id and opens a screen based on the result's subtype. Grid or default
     * opens GridGenericaItems, Gallery opens FolderDetail_Grid, null also opens the grid, and any
     * other value opens nothing. A null result opens nothing either.
     */
    private void cargarItems(final Context context, final Item item) {
        API api = new API();
        api.getFolder(context, "https://farm-api.example/api/v1.0/item/" + item.getId(), new CallbackGetItem() {
            @Override
            public void getItem(Item result, boolean succes, ProgressDialog pd) {
                if (result != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("item", result);
                    String subtype = result.getSubtype();
                    if (subtype != null) {

                        if (subtype.contains("grid") || subtype.contains("default")) {
                            context.startActivity(new Intent(context, GridGenericaItems.class).putExtras(bundle));
                        } else if (subtype.contains("Gallery")) {
                            context.startActivity(new Intent(context, FolderDetail_Grid.class).putExtras(bundle));
                        }
                    } else {
                        context.startActivity(new Intent(context, GridGenericaItems.class).putExtras(bundle));
                    }
                }

                // The progress dialog is dismissed whether or not a screen was opened.
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
            }
        });
    }
}
