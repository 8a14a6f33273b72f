/*
 * Opens a photo or video detail screen for an item cast to ItemMultimedia, chosen by its subtype.
 */
package com.mibelia.TheFarm.Engine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mibelia.TheFarm.PhotoDetail;
import com.mibelia.TheFarm.VideoDetail;

import mibelia.com.clonesdk.Models.Item;
import mibelia.com.clonesdk.Models.ItemMultimedia;

public class ItemLauncherMultimedia extends ItemLauncher {


    @Override
    public void launchItem(Context context, Item item) {
        ItemMultimedia it = (ItemMultimedia) item;

        // Only the exact subtype "Photos" goes to PhotoDetail, which gets the start position, the
        // photo list and the item as separate extras. Every other subtype opens VideoDetail.
        if (it.getSubtype().equals("Photos")) {

            context.startActivity(new Intent(context, PhotoDetail.class).putExtra("posicion", it.getPosition()).putExtra("fotos", it.getItems()).putExtra("item", it));


        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("item", item);
            context.startActivity(new Intent(context, VideoDetail.class).putExtras(bundle));
        }
    }


}
