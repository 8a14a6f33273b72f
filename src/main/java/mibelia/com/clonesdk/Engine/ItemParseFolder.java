/*
 * Builds one Item subclass from a JSON object: itemType picks the class by name, with "Link" when
 * absent and "Game" for any type containing "Quiz". Nested items are handed on as JSON text.
 */
package mibelia.com.clonesdk.Engine;

import mibelia.com.clonesdk.Models.Item;
import mibelia.com.clonesdk.Models.ItemFolder;
import mibelia.com.clonesdk.Models.ItemSecondScreen;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemParseFolder {
    private Item item;
    private ArrayList<Item> arrayItems = new ArrayList<>();
    private String type;

    /**
     * On failure the trace is printed and null is returned.
     */
    public Item convertJson(JSONObject json) {

        try {
            if(json.isNull("itemType")){
                type = "Link";
            }else{
                type = json.getString("itemType");
            }

            // For example, "MemoryQuiz" loads ItemGame.
            if (type.contains("Quiz")) {
                type = "Game";
            }

            // The item class is resolved by name from its type
            Class<?> cls = Class.forName("mibelia.com.clonesdk.Models.Item" + type);
            // The class must declare a String constructor; an unknown type or a missing
            // constructor throws, and the catch returns null.
            Constructor<?> ctor = cls.getDeclaredConstructor(String.class);
            item = (Item) ctor.newInstance(json.toString());
            if (!json.isNull("items")) {
                JSONArray jsonItems = json.getJSONArray("items");
                if (item instanceof ItemFolder) {
                    ItemFolder itemFolder = (ItemFolder) item;
                    itemFolder.setItemsJson(jsonItems.toString());
                } else {
                    // A non-folder item that has items must be an ItemSecondScreen, otherwise the
                    // cast throws and null is returned.
                    ItemSecondScreen itemSecondScreen = (ItemSecondScreen) item;
                    itemSecondScreen.setItemsJson(jsonItems.toString());
                }
            }
        } catch (Exception e) {
            item = null;
            arrayItems.clear();
            e.printStackTrace();
        }
        return item;
    }


}
