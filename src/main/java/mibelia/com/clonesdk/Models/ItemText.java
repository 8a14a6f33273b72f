/*
 * Text item whose JSON text field is read after Item's shared fields.
 */
package mibelia.com.clonesdk.Models;

import java.io.Serializable;

import org.json.JSONObject;

public class ItemText extends Item implements Serializable {

    private String text;



    public ItemText(String jsonObj) {

        super(jsonObj);

        try {
            JSONObject j = new JSONObject(jsonObj);
            // There is no isNull check here, so a missing text key throws, the trace is printed,
            // and text stays null.
            this.text = j.getString("text");
        }
        catch(Exception e) {
            e.printStackTrace();
        }

    }

    public ItemText() { }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

}
