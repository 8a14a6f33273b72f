package com.mibelia.TheFarm;

import android.app.Activity;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * One row per stored client name, for the list in IniciarSesionClubMarca.
 */
public class IniciarSesionClubMarcaAdapter extends ArrayAdapter<String> {

    public IniciarSesionClubMarcaAdapter(ArrayList<String> clients, Activity activity) {
        super(activity, android.R.layout.simple_list_item_1, clients);
    }
}
