/*
 * Opens the app's own WebView activity with the ItemWeb's URL passed as the "url" extra.
 */
package com.mibelia.TheFarm.Engine;

import android.content.Context;
import android.content.Intent;

import com.mibelia.TheFarm.WebView;

import mibelia.com.clonesdk.Models.Item;
import mibelia.com.clonesdk.Models.ItemWeb;

public class ItemLauncherWeb extends ItemLauncher {

    @Override
    public void launchItem(Context cont, Item item) {
        // Items that are not ItemWeb throw a ClassCastException here.
        ItemWeb it = (ItemWeb) item;
        cont.startActivity(new Intent(cont, WebView.class).putExtra("url",it.getUrl_web()));
    }
}
