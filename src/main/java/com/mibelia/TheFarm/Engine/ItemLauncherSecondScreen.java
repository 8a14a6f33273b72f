/*
 * Fetches an item from the API by its id and opens FolderDetail_SS with the fetched result
 * serialized under "item". The screen is started from inside the callback, and only when the
 * result is non-null.
 */
package com.mibelia.TheFarm.Engine;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mibelia.TheFarm.FolderDetail_SS;

import mibelia.com.clonesdk.Api.API;
import mibelia.com.clonesdk.Interfaces.CallbackGetItem;
import mibelia.com.clonesdk.Models.Item;

public class ItemLauncherSecondScreen extends ItemLauncher {

    @Override
    public void launchItem(final Context context, Item item) {
        API api = new API();
        api.getFolder(context,"https://farm-api.example/api/v1.0/item/" + item.getId() , new CallbackGetItem() {
            @Override
            public void getItem(Item result, boolean succes, ProgressDialog pd) {
                if (result != null){
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("item", result);


                    context.startActivity(new Intent(context, FolderDetail_SS.class).putExtras(bundle));
                }

                // The dismiss runs after the null check, so the dialog closes even when the fetch
                // returns nothing.
                if (pd != null && pd.isShowing()){
                    pd.dismiss();
                }
            }
        });
    }
}
