/*
 * Starts the challenge screen for a poll item the same way the game launcher does. It casts to
 * ItemGame, reads the subtype from extra_data and resolves the Reto activity by name. An unknown
 * subtype shows a dialog pointing to a newer app version, and other errors are only logged.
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

public class ItemLauncherPoll extends ItemLauncher {
    /**
     * Subtype of the current call, overwritten on every launch.
     */
    private String tipo;

    @Override
    public void launchItem(Context context, Item item) {
        // Poll items must be ItemGame instances. Any other class throws before the try.
        ItemGame itemGame = (ItemGame) item;
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", itemGame);

        try {
            JSONObject json_extra;

            String extra_data = item.getExtra_data();
            json_extra = new JSONObject(extra_data);
            // The key "subtype" wins when it is present and non-null. Otherwise "subType" is used.
            if (json_extra.isNull("subtype")) {
                tipo = json_extra.getString("subType");
            } else {
                tipo = json_extra.getString("subtype");
            }
            Class retoClass;

            // Needs com.mibelia.TheFarm.Retos.Reto plus the exact subtype, and is case-sensitive.
            retoClass = Class.forName("com.mibelia.TheFarm.Retos.Reto" + tipo);
            context.startActivity(new Intent(context, retoClass).putExtras(bundle));

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            // The message is HTML, so the store link becomes a tappable span once the movement
            // method is set below.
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
            // JSON errors, including both subtype keys being missing, are only logged.
            e.printStackTrace();

        }
    }
}
