/*
 * Starts a challenge screen for a game item. The item is cast to ItemGame, its subtype is read
 * from the extra_data JSON, and the activity class com.mibelia.TheFarm.Retos.Reto plus that
 * subtype is resolved by name. A missing class shows an alert with a store link, and other
 * failures are only logged.
 */
package com.mibelia.TheFarm.Engine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.mibelia.TheFarm.R;

import mibelia.com.clonesdk.Models.Item;
import mibelia.com.clonesdk.Models.ItemGame;

import org.json.JSONObject;

public class ItemLauncherGame extends ItemLauncher {

    /**
     * Holds the subtype from the latest call. It is set before each lookup and read only inside
     * launchItem.
     */
    private String tipo;

    @Override
    public void launchItem(Context context, Item item) {

        // The cast sits outside the try, so a non-game item throws to the caller.
        ItemGame itemGame = (ItemGame) item;
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", itemGame);

        try {
            JSONObject json_extra;

            String extra_data = item.getExtra_data();
            json_extra = new JSONObject(extra_data);
            // isNull is true when "subtype" is absent or JSON null. The camel-case "subType" key
            // is then read, and if it is also missing the JSONException lands in the generic catch
            // below.
            if (json_extra.isNull("subtype")) {
                tipo = json_extra.getString("subType");
            } else {
                tipo = json_extra.getString("subtype");
            }
            Class retoClass;
            // The name is case-sensitive: a subtype "Puzzle" needs the class
            // com.mibelia.TheFarm.Retos.RetoPuzzle.
            retoClass = Class.forName("com.mibelia.TheFarm.Retos.Reto" + tipo);

            context.startActivity(new Intent(context, retoClass).putExtras(bundle));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            AlertDialog d = new AlertDialog.Builder(context)
                    .setPositiveButton(android.R.string.ok, null)
                    .setIcon(R.drawable.icon_bloqueada)
                    .setMessage(Html
                            .fromHtml("Este juego no existe, actualiza la versi\u00f3n en  <a href=\"https://market.android.com/details?id=com.mibelia.TheFarm\">Google Play</a>"))
                    .create();
            d.show();

            // Make the textview clickable. Must be called after show()
            ((TextView) d.findViewById(android.R.id.message))
                    .setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            // Bad or missing extra_data ends here: the error is logged and no screen or dialog
            // appears.
            e.printStackTrace();

        }

    }
}
