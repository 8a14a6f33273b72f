package com.mibelia.TheFarm;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.mibelia.TheFarm.AdapterItems.AdapterGeneral;
import com.mibelia.TheFarm.Aspect.GetBannerAspect;
import com.mibelia.TheFarm.Aspect.GetBannerAspectAds;
import com.mibelia.TheFarm.Aspect.SendStatsGoogleAspect;
import com.mibelia.TheFarm.GenericViews.GenericListView;

import mibelia.com.clonesdk.Engine.ItemParse;
import mibelia.com.clonesdk.Models.ItemFolder;

import org.json.JSONArray;

/**
 * 
 * 
 * 
 *         Version de la peana que muestra en modo lista los items que contiene
 *         una categoria
 *
 *
 *
 */
public class FolderDetail_Lista extends GenericListView {
	private ItemFolder item;

	/**
	 * Clase obtiene del bundle la categoria y muestra en modo lista los items que tiene
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			item = (ItemFolder) extras.getSerializable("item");

		} else {
			Toast.makeText(this, getResources().getString(R.string.error_info),Toast.LENGTH_SHORT).show();
			// finish() only schedules closing; onCreate keeps running after it.
			finish();
		}

		// Any exception here, from reading the folder or parsing its JSON, is logged and
		// swallowed, so the banner and stats calls always run.
		try {

			items = new ItemParse().convertJson(new JSONArray(item
					.getItemsJson()));
			// An empty folder shows no_items and leaves lv without an adapter.
			if (items.size() > 0) {
				adapter = new AdapterGeneral(this, items);
				lv.setAdapter(adapter);
			}else{
				no_items.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Banner y estadisticas de la pantalla
		String className = FolderDetail_Lista.class.getSimpleName();
		new GetBannerAspect().dameBaner(className, this);
		new GetBannerAspectAds().dameBaner(className, this);
		new SendStatsGoogleAspect().sendTrack(className, this);
	}

	
}
