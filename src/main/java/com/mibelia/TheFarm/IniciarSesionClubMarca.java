/*
 * Shows the saved club clients from TinyDB below a header row and lets the user add more. onResume
 * reloads the Clients_Club list and builds a new adapter each time, so clients added in
 * IniciarSesionClubMarcaAnadir appear on return. The add button passes the current list to that
 * screen as an extra. Tapping a row shows a toast with that client's name, and the home action
 * closes the screen.
 */
package com.mibelia.TheFarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.mibelia.TheFarm.Utilities.TinyDB;

import java.util.ArrayList;

public class IniciarSesionClubMarca extends Activity {
    /**
     * Replaced in onResume with the stored list; row taps index into it.
     */
    public ArrayList<String> clients = new ArrayList<String>();
    private TinyDB tinydb;
    public IniciarSesionClubMarcaAdapter adapter;
    public ListView lv;
    public TextView no_items;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iniciar_sesion_club_marca);
        getActionBar().setIcon(getResources().getDrawable(R.drawable.icon));
        getActionBar().setDisplayUseLogoEnabled(true);

        View header = getLayoutInflater().inflate(R.layout.iniciar_sesion_club_marca_header, null);
        tinydb = new TinyDB(this);

        FloatingActionButton add_client = (FloatingActionButton) findViewById(R.id.boton_add_client);
        add_client.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(IniciarSesionClubMarca.this, IniciarSesionClubMarcaAnadir.class).putExtra("clients",clients));
            }
        });

        lv = (ListView)findViewById(R.id.lista);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {

                // position 0 is the header view
                if(i-1 >= 0){
                    // List positions are offset by one for the header, so position 1 maps to
                    // clients.get(0).
                    Toast.makeText(IniciarSesionClubMarca.this, "Entramos a la App de " +clients.get(i-1).toString()+" y a disfrutar", Toast.LENGTH_LONG).show();
                }
            }
        });

        // The header is added here, in onCreate, before onResume sets the first adapter.
        lv.addHeaderView(header);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume so the list shows clients stored while this screen was in the
        // background.
        clients = tinydb.getList("Clients_Club");
        adapter = new IniciarSesionClubMarcaAdapter(clients, this);
        lv.setAdapter(adapter);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes this screen and reports the item as handled; other items go to the default
        // handling.
        boolean returnValue = true;
        switch(item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }
}
