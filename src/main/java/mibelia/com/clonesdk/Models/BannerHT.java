/*
 * A banner model built from a JSON string; each field comes from the key of the same name.
 */
package mibelia.com.clonesdk.Models;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A full-screen banner: an image that opens url, with a title and a text.
 */
public class BannerHT implements Serializable {

    private String image, url, titulo, texto;

    public BannerHT(String jsonObj) {
        try {
            // Item.str gives null for a missing or null key, so absent fields stay null.
            JSONObject j = new JSONObject(jsonObj);
            image = Item.str(j, "image");
            url = Item.str(j, "url");
            titulo = Item.str(j, "titulo");
            texto = Item.str(j, "texto");
        } catch (Exception e) {
            // A malformed string is only logged; every field stays null.
            e.printStackTrace();
        }
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getTexto() {
        return texto;
    }
}
