/*
 * Second-screen item built from JSON: after Item parses the shared fields, three optional boolean
 * flags are read, each left false when its key is absent or null. itemsJson is not parsed and is
 * set only through its setter.
 */
package mibelia.com.clonesdk.Models;

import java.io.Serializable;

import org.json.JSONObject;

public class ItemSecondScreen extends Item implements Serializable {

    private String itemsJson;
    private boolean has_chat, has_alarm, closed;

    public ItemSecondScreen() {}

    public ItemSecondScreen(String jsonObj) {

        super(jsonObj);

        // All three reads share one try, so a value getBoolean rejects silently stops the rest: a
        // bad has_chat leaves has_alarm and closed false too.
        try {
            JSONObject json = new JSONObject(jsonObj);

            if ( ! json.isNull("has_chat"))
                this.has_chat = json.getBoolean("has_chat");
            if ( ! json.isNull("has_alarm"))
                this.has_alarm = json.getBoolean("has_alarm");
            if ( ! json.isNull("closed"))
                this.closed = json.getBoolean("closed");

        } catch (Exception e) {
        }

    };

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public boolean isHas_chat() {
        return has_chat;
    }

    public boolean isHas_alarm() {
        return has_alarm;
    }

    public void setHas_alarm(boolean has_alarm) {
        this.has_alarm = has_alarm;
    }

    public void setHas_chat(boolean has_chat) {
        this.has_chat = has_chat;
    }



    public String getItemsJson() {
        return itemsJson;
    }

    public void setItemsJson(String itemsJson) {
        this.itemsJson = itemsJson;
    }
}
