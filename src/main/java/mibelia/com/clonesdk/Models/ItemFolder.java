/*
 * Builds a folder item from a JSON string: Item's constructor parses the shared fields, and this
 * class then reads five optional boolean flags from the same text. Each flag stays false when its
 * key is absent or null. itemsJson is never read from the JSON and is filled only through its
 * setter.
 */
package mibelia.com.clonesdk.Models;

import java.io.Serializable;

import org.json.JSONObject;

public class ItemFolder extends Item implements Serializable {

    private boolean featured, has_chat, favorite, has_alarm, can_have_alarm;
    private String itemsJson;

    public ItemFolder(String jsonObj) {

        super(jsonObj);

        // The flags are read in order inside one try. If getBoolean cannot coerce a value, such as
        // a number, reading stops there: that flag and all later ones stay false, with no trace
        // printed.
        try {
            JSONObject json = new JSONObject(jsonObj);

            if ( ! json.isNull("featured") )
                this.featured = json.getBoolean("featured");
            if ( ! json.isNull("has_chat"))
                this.has_chat = json.getBoolean("has_chat");
            if ( ! json.isNull("favorite"))
                this.favorite = json.getBoolean("favorite");
            if ( ! json.isNull("has_alarm"))
                this.has_alarm = json.getBoolean("has_alarm");
            if ( ! json.isNull("can_have_alarm"))
                this.can_have_alarm = json.getBoolean("can_have_alarm");

        } catch (Exception e) {
        }

    };

    public ItemFolder() {}

    public boolean isCan_have_alarm() {
        return can_have_alarm;
    }

    public void setCan_have_alarm(boolean can_have_alarm) {
        this.can_have_alarm = can_have_alarm;
    }

    /**
     * Replaces Item's accessor and returns the favorite field parsed here.
     */
    @Override
    public boolean isFavorite() {
        return favorite;
    }

    @Override
    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isHas_alarm() {
        return has_alarm;
    }

    public void setHas_alarm(boolean has_alarm) {
        this.has_alarm = has_alarm;
    }

    public boolean isHas_chat() {
        return has_chat;
    }

    public void setHas_chat(boolean has_chat) {
        this.has_chat = has_chat;
    }

    public boolean isFeatured() {
        return featured;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public String getItemsJson() {
        return itemsJson;
    }

    public void setItemsJson(String itemsJson) {
        this.itemsJson = itemsJson;
    }
}
