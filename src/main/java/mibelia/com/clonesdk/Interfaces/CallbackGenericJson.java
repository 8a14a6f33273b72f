/*
 * Hands back a JSON object, a status flag and a ProgressDialog.
 */
package mibelia.com.clonesdk.Interfaces;

import android.app.ProgressDialog;

import org.json.JSONObject;

public interface CallbackGenericJson {
    void genericJson(JSONObject json, boolean status, ProgressDialog dialog);
}
