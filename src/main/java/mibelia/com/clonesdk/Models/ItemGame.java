/*
 * Game item built from JSON: Item parses the shared fields, then url_game is read when it is
 * present and not null. estado is never parsed and stays null until setEstado is called. A parse
 * failure is printed and leaves url_game null.
 */
package mibelia.com.clonesdk.Models;

import java.io.Serializable;

import org.json.JSONObject;

public class ItemGame extends Item implements Serializable {

    private String url_game;

    private estadoPrueba estado;

    public enum estadoPrueba {INDEFENIDO, SUPERADO, NO_SUPERADO, SUPERADO_ABIERTO};

    public ItemGame(String jsonObj) {

        super(jsonObj);

        try {
            JSONObject j = new JSONObject(jsonObj);
            if (!j.isNull("url_game"))
                url_game = j.getString("url_game");
        }
        catch(Exception e) {
            e.printStackTrace();
        }

    }

    public ItemGame() {}

    public estadoPrueba getEstado() {
        return estado;
    }

    public void setEstado(estadoPrueba estado) {
        this.estado = estado;
    }

    public String getUrl_game() {
        return url_game;
    }

    public void setUrl_game(String url_game) {
        this.url_game = url_game;
    }
}
