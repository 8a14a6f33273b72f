/*
 * Shows the items of one folder as a grid. onCreate reads a serialized ItemFolder from the intent
 * extras under "item" and parses its JSON item list with ItemParse into the inherited items field.
 * It hands those items to an AdapterGeneralGrid bound to the inherited grid, or shows no_items
 * when the list is empty. Last, it requests banners and sends a screen-tracking event named after
 * the class.
 */
package com.mibelia.TheFarm;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.mibelia.TheFarm.AdapterItems.AdapterGeneralGrid;
import com.mibelia.TheFarm.Aspect.GetBannerAspect;
import com.mibelia.TheFarm.Aspect.GetBannerAspectAds;
import com.mibelia.TheFarm.Aspect.SendStatsGoogleAspect;
import com.mibelia.TheFarm.GenericViews.GenericGridView;

import mibelia.com.clonesdk.Engine.ItemParse;
import mibelia.com.clonesdk.Models.ItemFolder;

import org.json.JSONArray;

/**
 * 
 * 
 * 
 *         Version de la peana que muestra en modo grid los items que contiene
 *         una categoria
 *
 */
public class FolderDetail_Grid extends GenericGridView {
	private ItemFolder item;

    /**
     * Clase obtiene del bundle la categoria y muestra en modo grid los items que tiene
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(
				getApplication().getResources().getDrawable(
						R.drawable.transparencia));
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayUseLogoEnabled(true);

		// With no extras there is no folder, so the activity shows an error toast and finishes;
		// the return skips the title and parsing steps that would read item.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			item = (ItemFolder) extras.getSerializable("item");

		} else {
			Toast.makeText(this, getResources().getString(R.string.error_info),Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		getActionBar().setTitle(item.getName());

		try {

			// A JSON or parse failure is caught below and only logged, leaving the grid without an
			// adapter while the banner and tracking calls still run.
			items = new ItemParse().convertJson(new JSONArray(item
					.getItemsJson()));
			// An empty folder gets no adapter; no_items is shown instead.
			if (items.size() > 0) {
				AdapterGeneralGrid general = new AdapterGeneralGrid(this, items,
						grid);
				grid.setAdapter(general.getNewAdapter());
			}else{
				no_items.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Banner y estadisticas de la pantalla
		String className = FolderDetail_Grid.class.getSimpleName();
		new GetBannerAspect().dameBaner(className, this);
		new GetBannerAspectAds().dameBaner(className, this);
		new SendStatsGoogleAspect().sendTrack(className, this);
	}
   
}
