/*
 * Lists the user's alarms from the API and reloads them whenever a local broadcast reports a
 * change. onCreate registers mMessageReceiver before the first cargarItems call, and onDestroy
 * unregisters it, so it listens from creation until destroy. Every load, whether first or
 * triggered, replaces the adapter with a fresh one built from the returned items.
 */
package com.mibelia.TheFarm;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;
import android.view.View;

import com.mibelia.TheFarm.AdapterItems.AdapterGeneral;
import com.mibelia.TheFarm.Aspect.GetBannerAspect;
import com.mibelia.TheFarm.Aspect.GetBannerAspectAds;
import com.mibelia.TheFarm.Aspect.SendStatsGoogleAspect;
import com.mibelia.TheFarm.GenericViews.GenericListView;
import com.mibelia.TheFarm.Utilities.Utils;

import mibelia.com.clonesdk.Api.API;
import mibelia.com.clonesdk.Interfaces.CallbackGetItems;
import mibelia.com.clonesdk.Models.Item;

import java.util.ArrayList;

public class Alarms extends GenericListView {
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 getActionBar().setDisplayHomeAsUpEnabled(true);
		 getActionBar().setTitle(getResources().getString(R.string.tus_alarmas));
		 getActionBar().setIcon(getResources().getDrawable(R.drawable.transparencia));
		 getActionBar().setHomeButtonEnabled(true);
		 getActionBar().setDisplayUseLogoEnabled(true);
	
		 // The action string carries the app name as a suffix, so only senders using that same
		 // suffixed string reach this receiver.
		 LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,new IntentFilter("UPDATE_LIST_FAV_ALARM"+getResources().getString(R.string.app_name)));
			cargarItems();

		 /* Banners y estadísticas de la pantalla, una vez creada */
		 String className = Alarms.class.getSimpleName();
		 new GetBannerAspect().dameBaner(className, this);
		 new GetBannerAspectAds().dameBaner(className, this);
		 new SendStatsGoogleAspect().sendTrack(className, this);
	 }

	/* Recarga la lista al recibir el aviso de cambio de alarmas */
	 public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		  @Override
		  public void onReceive(Context context, Intent intent) 
		  {
			  cargarItems();
		  }
		};
		
	@Override 
	public void onDestroy() 
	{
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
	}
	 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		if(item.getItemId() == android.R.id.home)
		{
			finish();
			return (true);
		}
		return super.onOptionsItemSelected(item);
	}

	private void cargarItems()
	{
		API api = new API();
		api.getUseralarms(Alarms.this,new CallbackGetItems() 
		{
			@Override
			public void getItems(ArrayList<Item> items, boolean success,ProgressDialog pd) 
			{
				// The adapter is rebuilt even when success is false, using whatever items the API
				// passed.
				Alarms.this.items=items;
				Utils.addCategoriesToItems(Alarms.this.items,"programs","alarms");
				adapter = new AdapterGeneral(Alarms.this, Alarms.this.items);
				lv.setAdapter(adapter);
				if(Alarms.this.items.size()==0)
					no_items.setVisibility(View.VISIBLE);
				// This check sets the final state: the empty notice stays hidden only when the
				// call succeeded and returned at least one item.
				if(success && Alarms.this.items.size()>0)
					no_items.setVisibility(View.GONE);
				else 
					no_items.setVisibility(View.VISIBLE);
				
				if(pd!=null && pd.isShowing() )
					pd.dismiss();
			}
		});
	}
}
