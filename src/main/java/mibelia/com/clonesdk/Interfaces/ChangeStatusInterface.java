/*
 * Reports response JSON, status and favorite flags, an item id and a type.
 */
package mibelia.com.clonesdk.Interfaces;

import org.json.JSONObject;

public interface ChangeStatusInterface {
    void changeStatus(JSONObject json, boolean status, boolean isFavorite, String itemId, String type);
}
