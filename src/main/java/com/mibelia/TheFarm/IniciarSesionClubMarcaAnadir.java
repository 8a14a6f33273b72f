/*
 * Lets the user add one client code to the club list: it takes the list passed in by the caller,
 * appends the text typed in the code field when the add button is pressed, stores the whole list
 * in TinyDB under "Clients_Club", confirms with a toast and closes. The stored list is the
 * caller's list plus the new entry, so the caller must pass the current list for earlier codes to
 * be kept.
 */
package com.mibelia.TheFarm;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.mibelia.TheFarm.Aspect.GetBannerAspect;
import com.mibelia.TheFarm.Aspect.GetBannerAspectAds;
import com.mibelia.TheFarm.Aspect.SendStatsGoogleAspect;
import com.mibelia.TheFarm.Utilities.TinyDB;

import java.util.ArrayList;

public class IniciarSesionClubMarcaAnadir extends Activity{

	/**
	 * Starts empty and is replaced by the "clients" extra whenever the intent carries extras; the
	 * typed code is appended even when it is empty.
	 */
	public ArrayList<String> clients = new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iniciar_sesion_club_marca_anadir);
		getActionBar().setIcon(getResources().getDrawable(R.drawable.icon));	        
		getActionBar().setDisplayUseLogoEnabled(true);
		final TinyDB tinydb = new TinyDB(this);
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			clients = (ArrayList<String>) extras.get("clients");
		}
		final EditText edit = (EditText)findViewById(R.id.code);
		FloatingActionButton boton = (FloatingActionButton)findViewById(R.id.boton_add);
		boton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				clients.add(edit.getText().toString());
				tinydb.putList("Clients_Club", clients); 
				Toast.makeText(IniciarSesionClubMarcaAnadir.this, "Se ha añadido el cliente correctamente", Toast.LENGTH_LONG).show();
				// Closing returns to the previous screen; the new entry reaches it only through
				// TinyDB, since no result is set.
				finish();
			}
		});

		// Banners first, then the screen view statistic
		String className = IniciarSesionClubMarcaAnadir.class.getSimpleName();
		new GetBannerAspect().dameBaner(className, this);
		new GetBannerAspectAds().dameBaner(className, this);
		new SendStatsGoogleAspect().sendTrack(className, this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
        switch (item.getItemId()) {
            // The action bar home arrow closes the screen without saving anything.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
