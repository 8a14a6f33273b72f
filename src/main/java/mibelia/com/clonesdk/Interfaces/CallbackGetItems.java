/*
 * Delivers a list of Items together with a status flag and a ProgressDialog in a single call.
 */
package mibelia.com.clonesdk.Interfaces;

import android.app.ProgressDialog;

import mibelia.com.clonesdk.Models.Item;

import java.util.ArrayList;

public interface CallbackGetItems {
    void getItems(ArrayList<Item> items, boolean status, ProgressDialog dialog);
}
