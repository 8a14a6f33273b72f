/*
 * Hosts the intro carousel shown before login: a ViewPager fed by LoginFragmentAdapter with numPag
 * pages, a circle indicator bound to it, and the "restaurar" extra that opens it straight at the
 * end. Each creation also writes "forzar_log" true into the "preferences" store. The indicator
 * hides itself on page index numPag-1 and shows on every other page.
 */
package com.mibelia.TheFarm;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.mibelia.TheFarm.Aspect.GetBannerAspect;
import com.mibelia.TheFarm.Aspect.GetBannerAspectAds;
import com.mibelia.TheFarm.Aspect.SendStatsGoogleAspect;
import com.mibelia.TheFarm.Utilities.Utils;
import com.viewpagerindicator.CirclePageIndicator;

public class Login extends FragmentActivity {
	private LoginFragmentAdapter mAdapter;
	private ViewPager mPager;
	CirclePageIndicator mIndicator;

	/**
	 * With 4, the indicator hides on page index 3.
	 */
	int numPag=4;

	/**
	 * Static, so every instance shares one preferences handle and editor; each onCreate reassigns
	 * them.
	 */
	private static SharedPreferences settings;
	private static SharedPreferences.Editor editor;
	private boolean restaurar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login);

		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			restaurar =  extras.getBoolean("restaurar");
		}
		else{
			restaurar = false;
		}

		mAdapter = new LoginFragmentAdapter(getSupportFragmentManager(),numPag);
		settings = getSharedPreferences("preferences", 0);
		editor = settings.edit();
		// commit writes synchronously, so the flag is stored before the pager is built.
		editor.putBoolean("forzar_log", true);
		editor.commit();

		mPager = (ViewPager)findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);

		if(restaurar){
			// ViewPager clamps an index past its last page to the last page, so passing numPag
			// lands on the adapter's final page.
			mPager.setCurrentItem(numPag);
		}

		mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);

		final float density = getResources().getDisplayMetrics().density;

		mIndicator.setPageColor(getResources().getColor(R.color.blanco_boton));
		mIndicator.setRadius(8 * density);
		mIndicator.setFillColor(getResources().getColor(R.color.White));
		// A zero stroke width leaves the dots with no outline.
		mIndicator.setStrokeWidth(0 * density);
		
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if(position == numPag-1){
					mIndicator.setVisibility(View.INVISIBLE);
				}else{

					mIndicator.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// Banners first, then the screen view statistic
		String className = Login.class.getSimpleName();
		new GetBannerAspect().dameBaner(className, this);
		new GetBannerAspectAds().dameBaner(className, this);
		new SendStatsGoogleAspect().sendTrack(className, this);
	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAdapter=null;
		mPager = null;
		Utils.nullViewDrawablesRecursive(findViewById(R.id.RootView));
		System.gc();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
