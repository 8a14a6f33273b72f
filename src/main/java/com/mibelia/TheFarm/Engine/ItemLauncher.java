/*
 * Routes an item to the launcher for its type. Items whose type contains Game, Poll or Quiz first
 * go through user-status, lock and attempt checks, which may show a toast instead of launching.
 * Every item that passes is handed to launchItemX, which builds a class name from the type and
 * calls that subclass's launchItem. The folder and link launchers call a new ItemLauncher again,
 * so fetched or rebuilt items get the same checks.
 */
package com.mibelia.TheFarm.Engine;

import android.content.Context;
import android.widget.Toast;

import com.mibelia.TheFarm.R;
import com.mibelia.TheFarm.Utilities.Utils;

import mibelia.com.clonesdk.Interfaces.InterfaceLaunchItem;
import mibelia.com.clonesdk.Models.Item;

/**
 * Esta clase gestiona que clase debe ser llamada si el integrador no lo hace.
 */
public class ItemLauncher implements InterfaceLaunchItem {

    @Override
    public void launchItem(Context cont, Item item) {
        // el item es un juego, poll o quiz
        if (item.getType().contains("Game") || item.getType().contains("Poll") || item.getType().contains("Quiz")) {

            // Statuses other than 0, 1, 2, 3 and 6 match no branch, so such an item neither
            // launches nor shows anything.
            if (item.getEstado_usuario() == 1) {
                Toast.makeText(cont, cont.getResources().getString(R.string.prueba_superada), Toast.LENGTH_LONG).show();
            } else if (item.getEstado_usuario() == 2) {
                // Only a lock state of 0 can launch. A state of 2 shows the bloqueada message, and
                // any other value shows prueba_caducada.
                int estado = Utils.calcularEstadoDeBloqueo(item);
                if (estado == 0) {
                    if (item.getHave_intentos()) {
                        // Zero or negative attempts left show the not-passed message instead of
                        // launching. Items without an attempt limit launch directly.
                        if (item.getIntentos() > 0)
                            launchItemX(cont, item);
                        else
                            Toast.makeText(cont, cont.getResources().getString(R.string.prueba_no_superada), Toast.LENGTH_LONG).show();
                    } else
                        launchItemX(cont, item);
                } else if (estado == 2) {
                    Toast.makeText(cont, cont.getResources().getString(R.string.bloqueada), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(cont, cont.getResources().getString(R.string.prueba_caducada), Toast.LENGTH_LONG).show();
                }
            } else if (item.getEstado_usuario() == 3) {
                Toast.makeText(cont, cont.getResources().getString(R.string.prueba_no_superada), Toast.LENGTH_LONG).show();
            } else if (item.getEstado_usuario() == 6) {
                Toast.makeText(cont, cont.getResources().getString(R.string.prueba_esperando), Toast.LENGTH_LONG).show();
            } else if (item.getEstado_usuario() == 0) // SI EL ESTADO ES 0 SE LANZA SIN COMPROBAR NADA MAS
                launchItemX(cont, item);
        } else
            launchItemX(cont, item);

    }

    /**
     * PIDE AL HANDLER QUE LIE EL INTENT.
     *
     * @param cont
     * @param item
     */
    private void launchItemX(Context cont, Item item) {
        try {
            // The first letter is uppercased, so type "web" resolves to
            // com.mibelia.TheFarm.Engine.ItemLauncherWeb. An empty type throws here and is caught
            // below.
            String itemType = Character.toUpperCase(item.getType().charAt(0)) + item.getType().substring(1);
            Class<ItemLauncher> launcherClass = (Class<ItemLauncher>) Class.forName("com.mibelia.TheFarm.Engine.ItemLauncher" + itemType);
            // newInstance needs a public no-argument constructor in the resolved class.
            ItemLauncher launcher = launcherClass.newInstance();
            launcher.launchItem(cont, item);
        } catch (Exception e) {
            // Any failure, including a type with no matching class, is only logged and the user
            // sees nothing.
            e.printStackTrace();
        }
    }


}
