/*
 * An Item that also reads "status" from the same JSON string.
 */
package mibelia.com.clonesdk.Models;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A contestant. status is "Nomeado", "Expulso" or null.
 */
public class ItemActor extends Item implements Serializable {

    private String status;

    public ItemActor(String jsonObj) {
        super(jsonObj);
        try {
            // The string is parsed a second time; if it is malformed, status stays null without a
            // log.
            status = str(new JSONObject(jsonObj), "status");
        } catch (Exception e) {
        }
    }

    public String getStatus() {
        return status;
    }
}
