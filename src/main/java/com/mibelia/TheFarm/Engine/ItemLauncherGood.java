/*
 * Opens the GoodDetails screen with the item serialized into the extras under the key "item".
 */
package com.mibelia.TheFarm.Engine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mibelia.TheFarm.GoodDetails;

import mibelia.com.clonesdk.Models.Item;

public class ItemLauncherGood extends ItemLauncher {
    @Override
    public void launchItem(Context context, Item item) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", item);
        context.startActivity(new Intent(context, GoodDetails.class).putExtras(bundle));
    }
}
