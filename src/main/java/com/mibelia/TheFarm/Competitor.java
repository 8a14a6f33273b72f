/*
 * Fragment that loads a fixed list of items from one backend address and shows it in the list from
 * GenericListFragment. It tags each item's subtype as "Concorrente". Loading runs in onResume and
 * on pull-to-refresh, and each successful non-empty load replaces the adapter with a fresh one.
 * Each callback ends by dismissing the progress dialog and stopping the swipe indicator, whatever
 * the result.
 */
package com.mibelia.TheFarm;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.mibelia.TheFarm.AdapterItems.AdapterGeneral;
import com.mibelia.TheFarm.Aspect.GetBannerAspect;
import com.mibelia.TheFarm.Aspect.GetBannerAspectAds;
import com.mibelia.TheFarm.Aspect.SendStatsGoogleAspect;
import com.mibelia.TheFarm.GenericViews.GenericListFragment;

import mibelia.com.clonesdk.Api.API;
import mibelia.com.clonesdk.Interfaces.CallbackGetItems;
import mibelia.com.clonesdk.Models.Item;

import java.util.ArrayList;

public class Competitor extends GenericListFragment{

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);	
		swipeLayout.setEnabled(true);
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Pull-to-refresh reloads through the same path as onResume.
				cargarItems();
			}
		});
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright, 
				android.R.color.holo_green_light, 
				android.R.color.holo_orange_light, 
				android.R.color.holo_red_light);

		// Banner and analytics hooks, run once the view is built
		String className = Competitor.class.getSimpleName();
		new GetBannerAspect().dameBaner(className, this);
		new GetBannerAspectAds().dameBaner(className, this);
		new SendStatsGoogleAspect().sendTrack(className, this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The list is reloaded every time the fragment resumes, so returning to it replaces the
		// list.
		cargarItems();
	}
	
	final void cargarItems(){
		new API().getDatos(fa, "https://backend.example/api/v1.0/item/560a989dfd81353c35cc66c0", new CallbackGetItems() {
			@Override
			public void getItems(ArrayList<Item> items, boolean status,ProgressDialog pd) {
				if(status){
					// A non-empty response replaces the adapter and an empty one shows no_items.
					// With a failed status neither happens, and the previous list stays.
					if(items.size()>0){
						Competitor.this.items=createArrayCategories(items, "Concorrente");
						adapter=new AdapterGeneral(fa, Competitor.this.items);
						lv.setAdapter(adapter);
					}else{
						no_items.setVisibility(View.VISIBLE);
					}
				}
				// These two steps run for every outcome, so neither the dialog nor the refresh
				// spinner stays up after the request returns.
				pd.dismiss();
				swipeLayout.setRefreshing(false);
			}
		});
	}
	
	/**
	 * Sets the subtype on each item in place and returns the same list. If an exception occurs in
	 * the loop, it is printed and the list is returned with only the items processed so far
	 * tagged.
	 */
	private ArrayList<Item> createArrayCategories(ArrayList<Item> items,String name){
		
		try {
				for(int i=0;i<items.size();i++){
					Item it = items.get(i);
					it.setSubtype(name);
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return items;
	}
	
	/**
	 * Factory with no arguments; the fragment needs no Bundle because its address is fixed.
	 */
	public static Competitor newInstance() {
		Competitor fragment = new Competitor();
		return fragment;
	}
	

}
