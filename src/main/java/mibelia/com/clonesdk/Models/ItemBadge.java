/*
 * An Item that also reads progress and two image keys from the same JSON string.
 */
package mibelia.com.clonesdk.Models;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A badge. progress runs 0..100, and 100 means earned (image_on is shown, otherwise image_off).
 */
public class ItemBadge extends Item implements Serializable {

    private int progress;
    private String image_on, image_off;

    public ItemBadge(String jsonObj) {
        super(jsonObj);
        try {
            JSONObject j = new JSONObject(jsonObj);
            // optInt gives 0 for a missing or non-numeric value, so such a badge counts as not
            // earned.
            progress = j.optInt("progress");
            // Missing or null image keys leave these fields null, and a malformed string leaves
            // all three fields at their defaults.
            image_on = str(j, "image_on");
            image_off = str(j, "image_off");
        } catch (Exception e) {
        }
    }

    public int getProgress() {
        return progress;
    }

    public String getImage_on() {
        return image_on;
    }

    public String getImage_off() {
        return image_off;
    }
}
