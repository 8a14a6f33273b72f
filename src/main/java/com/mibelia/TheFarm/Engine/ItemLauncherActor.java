/*
 * Opens the CompetitorDetails screen with the item serialized under the key "item". A null item
 * shows a short error toast instead.
 */
package com.mibelia.TheFarm.Engine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.mibelia.TheFarm.CompetitorDetails;

import mibelia.com.clonesdk.Models.Item;

public class ItemLauncherActor extends ItemLauncher {

    @Override
    public void launchItem(Context context, Item item) {
        if (item != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("item", item);
            context.startActivity(new Intent(context, CompetitorDetails.class).putExtras(bundle));
        } else {
            Toast.makeText(context, "Se ha producido un error", Toast.LENGTH_SHORT).show();
        }
    }
}
