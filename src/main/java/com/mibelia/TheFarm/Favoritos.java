package com.mibelia.TheFarm;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;

import com.mibelia.TheFarm.Aspect.GetBannerAspect;
import com.mibelia.TheFarm.Aspect.GetBannerAspectAds;
import com.mibelia.TheFarm.Aspect.SendStatsGoogleAspect;
import com.mibelia.TheFarm.Customs.SlidingTabLayout;
import com.mibelia.TheFarm.GenericViews.GenericListView;

import mibelia.com.clonesdk.Api.API;
import mibelia.com.clonesdk.Interfaces.CallbackGetItems;
import mibelia.com.clonesdk.Models.Item;

import java.util.ArrayList;

/**
 * 
 * 
 * clase que muestra una lista con todos los favoritos del usuario
 *
 */
public class Favoritos extends GenericListView {

	private Activity fa;
	private ViewPager mPager;
	private View layout;
	private SlidingTabLayout slidingTabLayout;
	private ArrayList<Item> itemsVideos = new ArrayList<Item>();
	private ArrayList<Item> itemsPrograms = new ArrayList<Item>();

	private ViewPagerFavoritos mPagerAdapter;
	private final String[] TITLES = { "V\u00eddeos", "Habitantes"};

	/**
	 * Un receptor de broadcasts que se utiliza para, cuando estando ya esta
	 * clase funcionado, se marque un item como favorito, en cuyo caso aqui se
	 * recibiria un mgs para entonces cargar de nuevo las listas
	 */
	public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each broadcast starts a fresh favorites request, and the response rebuilds both
			// lists.
			cargarItems();
		}
	};

   /**
    * 
    * funcion de callback que se llama cuando iniciamos la actividad
    * 
    */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setUpOnCreate calls super.onCreate, so it has to run before anything else touches the
		// activity.
		setUpOnCreate(savedInstanceState);

		// Banner y estadisticas de la pantalla
		String className = Favoritos.class.getSimpleName();
		new GetBannerAspect().dameBaner(className, this);
		new GetBannerAspectAds().dameBaner(className, this);
		new SendStatsGoogleAspect().sendTrack(className, this);
	}

	/**
	 * 
	 * Funcion que es llamada al destruir la actividad, desubscribimos el
	 * broadcastreceiver
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Without this the receiver stays registered with LocalBroadcastManager after the activity
		// is destroyed.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mMessageReceiver);
	}

	/**
	 * 
	 * Capturamos la pulsacion sobre el icono de inicio de la barra para
	 * cerrar la actividad
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ok = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home closes this screen rather than navigating to a parent activity.
			this.finish();
			ok = true;
			break;
		default:
			ok = super.onOptionsItemSelected(item);
			break;

		}
		return ok;
	}

	/**
	 * 
	 * Al entrar en la actividad introducimos el layout, configuramos la toolbar
	 * y cargamos las dos listas para los tags
	 */
	private void setUpOnCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.programs);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle("Os seus favoritos");
		getActionBar().setIcon(
				getResources().getDrawable(R.drawable.transparencia));

		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayUseLogoEnabled(true);

		// The action ends with the app name, so a sender must build exactly
		// "UPDATE_LIST_FAV_ALARM" plus app_name for the lists to reload. It is paired with the
		// unregister in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mMessageReceiver,
				new IntentFilter("UPDATE_LIST_FAV_ALARM"
						+ getResources().getString(R.string.app_name)));
		mPager = (ViewPager) findViewById(R.id.pager);
		// The pager gets an adapter with the still empty lists before the first response arrives;
		// categorias sets it again once data comes in.
		mPagerAdapter = new ViewPagerFavoritos(getFragmentManager());
		mPager.setAdapter(mPagerAdapter);

		slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
		slidingTabLayout.setCustomTabView(R.layout.tab_indicator,
				android.R.id.text1);
		slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(
				R.color.White));
		slidingTabLayout.setDistributeEvenly(true);
		// Viewpager is set up
		// Cargamos ambas listas
		cargarItems();
	}

	/**
	 * Cargamos los items de favoritos de un usuario
	 */

	private void cargarItems() {
		API api = new API();

		api.getUserFavorite(this, new CallbackGetItems() {

			@Override
			public void getItems(ArrayList<Item> itemss, boolean hayRespuesta,
					ProgressDialog pd) {
				// Every answer rebuilds both lists, so an empty one (which the API reports as no
				// response) empties the tabs too.
				if (hayRespuesta && itemss.size() > 0) {
					no_items.setVisibility(View.GONE);
				}
				categorias(itemss);
				if (!hayRespuesta) {
					no_items.setVisibility(View.VISIBLE);
					slidingTabLayout.setVisibility(View.GONE);
				} else {
					no_items.setVisibility(View.GONE);
				}
				// The dialog is dismissed on every path, so the callback must always hand one
				// over.
				pd.dismiss();
			}
		});
	}

	/**
	 * 
	 * en el reanudarlo podemos hacer una sincronizacion de los items de
	 * favoritos aqui si es necesario
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 
	 * Dedicida que item es un tipo y que item es del otro (por cada tag) y
	 * entonces asigna el adaptador al pager una vez distribuidos los items
	 */
	private void categorias(ArrayList<Item> itemss) {
		// Al recargar se parte de listas vacias
		itemsVideos.clear();
		itemsPrograms.clear();
		for (int i = 0; i < itemss.size(); i++) {
			// Only "Multimedia" and "Actor" items are kept; any other type shows in neither tab.
			// getType() must not return null.
			if (itemss.get(i).getType().equals("Multimedia")) {
				itemsVideos.add(itemss.get(i));
			} else {
				if (itemss.get(i).getType().equals("Actor")) {
					itemsPrograms.add(itemss.get(i));
				}

			}
		}

		// Setting the adapter again makes the pager ask getItem for new fragments, which then
		// receive the freshly filled lists.
		mPager.setAdapter(mPagerAdapter);
		slidingTabLayout.setViewPager(mPager);
	}

	/**
	 * 
	 * Adaptador que crea los dos custum fragments con sus listview para cada
	 * tag (con los titulos de TITLES)
	 * 
	 */

	class ViewPagerFavoritos extends FragmentStatePagerAdapter {
		/**
		 * This holds the last fragment created; getItem returns it unchanged for any position
		 * other than 0 or 1.
		 */
		private Fragment f;

		public ViewPagerFavoritos(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Bundle b = new Bundle();
			b.putInt("pos", position);
			if (position == 0) {
				f = new VideosFragment();
				b.putSerializable("items", itemsVideos);
				f.setArguments(b);
			} else if (position == 1) {
				f = new CompetitorFragment();
				b.putSerializable("items", itemsPrograms);
				f.setArguments(b);

			}

			return f;
		}

		@Override
		public int getCount() {
			// The page count comes from TITLES, but getItem only builds pages 0 and 1, so a new
			// title needs a matching branch there.
			return TITLES.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

	}

   
}
