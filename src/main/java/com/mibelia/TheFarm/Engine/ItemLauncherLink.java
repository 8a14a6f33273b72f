/*
 * Rebuilds the item a link points at from the link's subject string. It uses the model class
 * mibelia.com.clonesdk.Models.Item plus nType and that class's String constructor. The rebuilt
 * item is then relaunched through the base ItemLauncher, so status checks apply.
 */
package com.mibelia.TheFarm.Engine;

import android.content.Context;
import android.os.Bundle;

import mibelia.com.clonesdk.Models.Item;
import mibelia.com.clonesdk.Models.ItemLink;

public class ItemLauncherLink extends ItemLauncher {

    @Override
    public void launchItem(Context context, Item it) {


        ItemLink itemLink = (ItemLink) it;
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", itemLink);

        String nType = itemLink.getnType();

        // Quiz links are rebuilt as games: nType "Quiz" resolves to ItemGame, and the rebuilt item
        // gets type "Game".
        if (nType.contains("Quiz"))
            nType = "Game";

        String jsonSubject = itemLink.getSubject();


        try {

            Class<Item> itemClass = (Class<Item>) Class.forName("mibelia.com.clonesdk.Models.Item" + nType);
            Item linkedItem = itemClass.getDeclaredConstructor(String.class).newInstance(jsonSubject);

            linkedItem.setType(nType);

            ItemLauncher itlInstance = new ItemLauncher();
            itlInstance.launchItem(context, linkedItem);

        } catch (Exception e) {
            // Reflection or parsing failures are only logged, and nothing is launched.
            e.printStackTrace();

        }

    }
}
