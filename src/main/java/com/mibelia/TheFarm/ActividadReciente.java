/*
 * Shows recent activity as a paged list of ten items per request, loading the next page when the
 * user scrolls to the bottom. The scroll listener and obtenerDatos share page,
 * previousLastPosition and mas_datos to decide when a request is allowed. The callback builds the
 * adapter from the first non-empty page and appends later pages to it.
 */
package com.mibelia.TheFarm;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;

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

public class ActividadReciente extends GenericListView
{
	/**
	 * Index of the last page requested; it is raised before each fetch triggered by scrolling.
	 */
	int page=0;
	/**
	 * existeAdapter records whether a first non-empty page has built the adapter; while mas_datos
	 * is true, reaching the end requests nothing.
	 */
	Boolean existeAdapter=false,mas_datos=false;
	/**
	 * End position at the last page request, so repeated scroll callbacks at that same end fetch
	 * only once.
	 */
	int previousLastPosition = 0;
	
	@Override
	public void onStart() 
	{
		super.onStart();
	}
	
	/* Acción al presionar hacia atrás en la barra */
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
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(getApplication().getResources().getDrawable(R.drawable.transparencia));
		getActionBar().setTitle(getResources().getString(R.string.actividad_reciente));
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayUseLogoEnabled(true);
		
		lv.setDivider(null);
		lv.setDividerHeight(0);
		lv.setOnScrollListener(new AbsListView.OnScrollListener() 
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) 
			{}
	
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
			{
				// Example: with first 5, 5 visible and 10 total this gives 10, so page 1 is
				// fetched once and 10 is remembered. An empty list gives 0, equal to the initial
				// 0, so nothing is fetched.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				if(lastInScreen == totalItemCount)
				{
					if(previousLastPosition != lastInScreen && !mas_datos)
					{
						page++;
						obtenerDatos(page);
					}
					previousLastPosition = lastInScreen;
				}
				else
				{
					// Scrolling back more than ten rows above the remembered end, say to 9 when it
					// was 20, clears it so that end can trigger a load again.
					if(lastInScreen < previousLastPosition-10)
						resetLastIndex();
				}
			}
		});
		obtenerDatos(0);

		/* Banners y estadísticas de la pantalla, una vez creada */
		String className = ActividadReciente.class.getSimpleName();
		new GetBannerAspect().dameBaner(className, this);
		new GetBannerAspectAds().dameBaner(className, this);
		new SendStatsGoogleAspect().sendTrack(className, this);
	}

	final void obtenerDatos(int pg)
	{
		API api = new API();
		api.getActividadReciente(this, pg, 10, new CallbackGetItems() 
		{
			@Override
			public void getItems(ArrayList<Item> items, boolean success, ProgressDialog pd) 
			{
				if(success)
				{
					ActividadReciente.this.items = items;
					Utils.addCategoriesToItems(ActividadReciente.this.items, "Link", "activity");
					if(ActividadReciente.this.items.size()>0)
					{
						// A page shorter than the page size of 10 is treated as the last one,
						// which stops further scroll loads.
						if(ActividadReciente.this.items.size()<10)
						{
								mas_datos=true;
								resetLastIndex();
						}
						if(!existeAdapter)
						{
							adapter = new AdapterGeneral(ActividadReciente.this, ActividadReciente.this.items);
							lv.setAdapter(adapter);
							existeAdapter=true;
						}
						else
						{
							for (Item item : ActividadReciente.this.items) 
							{
								adapter.add(item);
							}
							adapter.notifyDataSetChanged();
						}
					}
					else
					{
						if(!existeAdapter)
							no_items.setVisibility(View.VISIBLE);
						else 
						{
							mas_datos=false;
						}
					}
				}
				else
				{
					if(!existeAdapter)
						no_items.setVisibility(View.VISIBLE);
					else 
					{
						mas_datos=false;
						// The page was not loaded, so the next scroll to the end asks for it again.
						page--;
					}
				}
				// The dialog handed to the callback is closed whatever the result.
				if(pd!=null && pd.isShowing())
					pd.dismiss();
			}
		});
	}
	
	public void resetLastIndex(){
		previousLastPosition = 0;
	} 

}
