/*
 * Web item that copies the JSON key url into url_web when it is present and not null. A parse
 * failure is swallowed and leaves url_web null.
 */
package mibelia.com.clonesdk.Models;

import java.io.Serializable;

import org.json.JSONObject;

public class ItemWeb extends Item implements Serializable {

    private String url_web;

    public ItemWeb(String jsonObj) {

        super(jsonObj);

        try {
            JSONObject json = new JSONObject(jsonObj);

            if ( ! json.isNull("url") )
                this.url_web = json.getString("url");

        } catch (Exception e) {
        }

    };

    public ItemWeb() {}


    public String getUrl_web() {
        return url_web;
    }

    public void setUrl_web(String url_web) {
        this.url_web = url_web;
    }
}
