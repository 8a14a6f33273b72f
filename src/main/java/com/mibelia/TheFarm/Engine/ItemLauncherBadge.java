/*
 * Opens the BadgesDetails screen with the item serialized into the intent extras under the key
 * "item", with no null or type check.
 */
package com.mibelia.TheFarm.Engine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mibelia.TheFarm.BadgesDetails;

import mibelia.com.clonesdk.Models.Item;

public class ItemLauncherBadge extends ItemLauncher {


    @Override
    public void launchItem(Context context, Item item) {

        Bundle bundle = new Bundle();
        bundle.putSerializable("item", item);
        context.startActivity(new Intent(context, BadgesDetails.class).putExtras(bundle));
    }
}
