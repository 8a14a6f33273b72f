/*
 * Poll item that extends ItemGame but declares its own estado and url_game fields, which hide the
 * inherited ones. The ItemGame constructor fills the parent's url_game, then this constructor
 * reads url_game again into its own field, along with url_results.
 */
package mibelia.com.clonesdk.Models;

import java.io.Serializable;

import org.json.JSONObject;

public class ItemPoll extends ItemGame implements Serializable {

    private String url_results;
    private ItemGame.estadoPrueba estado;
    private String url_game;


    public ItemPoll(String jsonObj) {

        super(jsonObj);

        try {
            JSONObject j = new JSONObject(jsonObj);
            if (!j.isNull("url_game"))
                url_game = j.getString("url_game");

            if (!j.isNull("url_results"))
                url_results = j.getString("url_results");
        }
        catch(Exception e) {
            e.printStackTrace();
        }

    }

    public ItemPoll() {}

    /**
     * These overrides read and write only this class's fields, so the ItemGame copies are not seen
     * through them.
     */
    @Override
    public ItemGame.estadoPrueba getEstado() {
        return estado;
    }

    @Override
    public void setEstado(ItemGame.estadoPrueba estado) {
        this.estado = estado;
    }

    @Override
    public String getUrl_game() {
        return url_game;
    }

    @Override
    public void setUrl_game(String url_game) {
        this.url_game = url_game;
    }

    public String getUrl_results() {
        return url_results;
    }

    public void setUrl_results(String url_results) {
        this.url_results = url_results;
    }

}
