package mibelia.com.clonesdk.Engine;

import mibelia.com.clonesdk.Models.Item;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the item list of a JSON array, one ItemParseFolder per element. An element that is not
 * an object or whose item cannot be built is skipped.
 */
public class ItemParse {

    public ArrayList<Item> convertJson(JSONArray json) {
        ArrayList<Item> items = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            JSONObject obj = json.optJSONObject(i);
            Item item = obj == null ? null : new ItemParseFolder().convertJson(obj);
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }
}
