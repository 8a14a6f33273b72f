/*
 * Multimedia item whose JSON supplies only video_url; position and the nested item list are set
 * only through setters. The list is held as a Gson JSON string, which setItems writes and getItems
 * parses back.
 */
package mibelia.com.clonesdk.Models;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

public class ItemMultimedia extends Item implements Serializable {

    private String items, video_url;
    private int position;

    public ItemMultimedia(String jsonObj) {

        super(jsonObj);

        try {
            JSONObject json = new JSONObject(jsonObj);

            if (!json.isNull("video_url"))
                this.video_url = json.getString("video_url");

        } catch (Exception e) {
        }

    };

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }



    /**
     * Parses the stored string on every call, so each call returns a new list and changes made to
     * it are not kept. Entries come back as ItemMultimedia even when setItems was given other Item
     * types.
     */
    public ArrayList<ItemMultimedia> getItems() {

        Type type = new TypeToken<ArrayList<ItemMultimedia>>(){}.getType();
        Gson gson = new Gson();
        ArrayList<ItemMultimedia> itemsList = gson.fromJson(items, type);

        return  itemsList;
    }

    public void setItems(ArrayList<Item> items) {
        Gson gson = new Gson();
        String jsonItems = gson.toJson(items);
        this.items = jsonItems;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }
}
