package com.mibelia.TheFarm;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row per stored client name, for the list in IniciarSesionClubMarca.
 */
public class IniciarSesionClubMarcaAdapter extends BaseAdapter {

    private final ArrayList<String> clients;
    private final Activity activity;

    public IniciarSesionClubMarcaAdapter(ArrayList<String> clients, Activity activity) {
        this.clients = clients;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return clients.size();
    }

    @Override
    public Object getItem(int position) {
        return clients.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(clients.get(position));
        return convertView;
    }
}
