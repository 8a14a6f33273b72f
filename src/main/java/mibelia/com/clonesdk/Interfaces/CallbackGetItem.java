/*
 * Delivers one Item together with a status flag and a ProgressDialog.
 */
package mibelia.com.clonesdk.Interfaces;

import android.app.ProgressDialog;

import mibelia.com.clonesdk.Models.Item;

public interface CallbackGetItem {
    void getItem(Item item, boolean status, ProgressDialog dialog);
}
