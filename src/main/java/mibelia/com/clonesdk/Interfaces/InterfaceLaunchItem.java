/*
 * Launches one Item, using the Context that the caller passes in.
 */
package mibelia.com.clonesdk.Interfaces;

import android.content.Context;

import mibelia.com.clonesdk.Models.Item;

public interface InterfaceLaunchItem {
    void launchItem(Context context,Item item);
}
