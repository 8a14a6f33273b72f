/*
 * Lists the user's notifications in pages of 10 loaded through API.getNotificationPage. onCreate
 * asks for page 0, and the scroll listener asks for the next page each time the last row comes
 * into view. The first non-empty page creates an AdapterGeneral, and later pages are appended to
 * it. The scroll listener and the load callback share page, previousLastPosition and mas_datos,
 * and a short page stops further requests. Tapping an unread item marks it read on the server and
 * in the adapter, then launches it through ItemLauncher.
 */
package com.mibelia.TheFarm;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.mibelia.TheFarm.AdapterItems.AdapterGeneral;
import com.mibelia.TheFarm.Aspect.GetBannerAspect;
import com.mibelia.TheFarm.Aspect.GetBannerAspectAds;
import com.mibelia.TheFarm.Aspect.SendStatsGoogleAspect;
import com.mibelia.TheFarm.Engine.ItemLauncher;
import com.mibelia.TheFarm.GenericViews.GenericListView;
import com.mibelia.TheFarm.Utilities.Utils;

import mibelia.com.clonesdk.Api.API;
import mibelia.com.clonesdk.Interfaces.CallbackGenericJson;
import mibelia.com.clonesdk.Interfaces.CallbackGetItems;
import mibelia.com.clonesdk.Models.Item;
import mibelia.com.clonesdk.Models.ItemLink;

import java.util.ArrayList;

import org.json.JSONObject;

public class CentroNotificaciones extends GenericListView {

	/**
	 * Becomes true once the first non-empty page has created the adapter. It decides between
	 * creating the adapter and appending to it, and whether an empty or failed result shows
	 * no_items.
	 */
	private boolean existeAdapter = false;
	/**
	 * Value of lastInScreen when the end of the list was last reached. A new page is requested
	 * only when that end moves, so repeated onScroll calls at the same bottom position send a
	 * single request.
	 */
	int previousLastPosition;
	/**
	 * When true, no more pages are requested; it is set when a page returns fewer than 10 items.
	 */
	boolean mas_datos = false;
	/**
	 * Index of the last requested page. It is raised before each scroll request and lowered again
	 * if that request fails after the adapter exists.
	 */
	int page=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        
        getActionBar().setIcon(getApplication().getResources().getDrawable(R.drawable.transparencia));
        getActionBar().setTitle(getResources().getString(R.string.notificaciones));
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayUseLogoEnabled(true);
        
        
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
    		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

                ItemLink cons =(ItemLink) parent.getItemAtPosition(position);
    			
    			// Only unread items call marcarLeido, which gets the row position so its callback
    			// can update that row.
    			if (((ItemLink) parent.getItemAtPosition(position)).isUnread()) {
    				marcarLeido(cons.getId(), position);
				}
    			
    			if(cons != null){
    				ItemLauncher launcher=new ItemLauncher();
    				launcher.launchItem(CentroNotificaciones.this, cons);
                }
    			
    		}
    	});
        
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Example: with firstVisibleItem 5, visibleItemCount 5 and totalItemCount 10,
				// lastInScreen is 10 and equals the total. If previousLastPosition is not 10 and
				// mas_datos is false, page becomes 1 and obtenerDatos(1) runs.
				int lastInScreen=firstVisibleItem+visibleItemCount;
				
				if((lastInScreen==totalItemCount)){
					if(previousLastPosition!=lastInScreen && mas_datos==false){
						page++;
						obtenerDatos(page);
					}
					previousLastPosition=lastInScreen;
				}else if(lastInScreen<previousLastPosition-10){
					resetLastIndex();
				}
			}
		});
        
     // page is already 0, so the first request made by scrolling asks for page 1.
     obtenerDatos(0);

        // Banner and analytics hooks, run once the screen is built
        String className = CentroNotificaciones.class.getSimpleName();
        new GetBannerAspect().dameBaner(className, this);
        new GetBannerAspectAds().dameBaner(className, this);
        new SendStatsGoogleAspect().sendTrack(className, this);
       
	}//onCreate
	
	/**
	 * Sends the read state for "me" and clientItemId. On success it clears unread on the adapter
	 * row at position and redraws the list. The position must still point to the same row when the
	 * callback arrives.
	 */
	public void marcarLeido(String clientItemId,final int position){
		new API().activeNotifications(this, "me", clientItemId, new CallbackGenericJson() {
			
			@Override
			public void genericJson(JSONObject response, boolean status, ProgressDialog pd) {

                if(status){
                    ((ItemLink)adapter.getItem(position)).setUnread(false);
                    adapter.notifyDataSetChanged();
                }

                if(pd!=null && pd.isShowing()){
                    pd.dismiss();
                }
				
			}
		});
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	
	
	/**
	 * Requests page pag with a page size of 10; the callback either builds the adapter or extends
	 * it.
	 */
	final void obtenerDatos(final int pag){
        new API().getNotificationPage(CentroNotificaciones.this,pag,10, new CallbackGetItems() {
			
			@Override
			public void getItems(ArrayList<Item> items, boolean status,ProgressDialog pd) {

                if(status){

                    // The field holds only this page, while the adapter holds the list built up so
                    // far.
                    CentroNotificaciones.this.items = items;
                    Utils.addCategoriesToItems(CentroNotificaciones.this.items, "Link", "notification");

                    if(CentroNotificaciones.this.items.size()>0){

                        // A page shorter than 10 is treated as the last one. For example, 7 items
                        // set mas_datos and zero previousLastPosition.
                        if (CentroNotificaciones.this.items.size()<10) {
                            mas_datos=true;
                            resetLastIndex();
                        }

                        if (existeAdapter==false) {
                            adapter = new AdapterGeneral(CentroNotificaciones.this, items);
                            lv.setAdapter(adapter);
                            existeAdapter=true;
                        } else{
                            // Each new item is added to the existing adapter, and the list is
                            // redrawn once after the loop.
                            for (Item item:CentroNotificaciones.this.items) {
                                adapter.add(item);
                            }
                            adapter.notifyDataSetChanged();
                        }


                    } else {

                        // An empty first page shows the empty-state view; an empty later page only
                        // clears mas_datos.
                        if (existeAdapter==false) {
                            no_items.setVisibility(View.VISIBLE);
                        }else {
                            mas_datos=false;
                        }

                    }

                } else {

                    if (existeAdapter==false) {
                        no_items.setVisibility(View.VISIBLE);
                    }else {
                        mas_datos=false;
                        // The page was not loaded, so the next scroll to the end asks for it again.
                        page--;
                    }

                }

                // The dialog can be null here, so it is checked before dismissing.
                if(pd!=null && pd.isShowing()){
                    pd.dismiss();
                }
				
            }
		});
	}
	
	
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	
	/**
	 * Zeroing previousLastPosition lets the next time the end is reached trigger a request.
	 */
	public void resetLastIndex(){
		previousLastPosition=0;
	}
	
	
}
