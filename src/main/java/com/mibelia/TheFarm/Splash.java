/*
 * Splash screen. It replaces the platform's default typefaces with bundled fonts, then after 2000
 * ms starts Principal with any launch extras and finishes. On destroy it clears view drawables and
 * requests garbage collection.
 */
package com.mibelia.TheFarm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;

import com.mibelia.TheFarm.Aspect.GetBannerAspect;
import com.mibelia.TheFarm.Aspect.GetBannerAspectAds;
import com.mibelia.TheFarm.Aspect.SendStatsGoogleAspect;
import com.mibelia.TheFarm.Utilities.Utils;
import com.mibelia.imagesdk.toolbox.ImageMibelia;

import java.lang.reflect.Field;

public class Splash extends Activity {

	private ImageMibelia img;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		String className = Splash.class.getSimpleName();

		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		img = (ImageMibelia) findViewById(R.id.img_splas);

		setDefaultFont();
		// Extras are copied only when present, so Principal receives the same bundle this activity
		// was launched with.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				Bundle extras = getIntent().getExtras();
				Intent i = new Intent(Splash.this, Principal.class);
				if (extras != null) {
					i.putExtras(extras);
				}
				startActivity(i);
				finish();
			}
		}, 2000L);

		// banners and stats tracking for this screen
		new GetBannerAspect().dameBaner(className, this);
		new GetBannerAspectAds().dameBaner(className, this);
		new SendStatsGoogleAspect().sendTrack(className, this);
	}

	// APPLY FONT
	private void setDefaultFont() {
		// Overwrites Typeface's static DEFAULT and DEFAULT_BOLD fields and its sDefaults array
		// through reflection, so views using the default typeface get the bundled fonts for the
		// rest of the process. A failure at any step is only logged, and any fields set before it
		// stay changed.
		Typeface boldTypeface;
		Typeface italicTypeface;
		Typeface boldItalicTypeface;
		Typeface regularTypeface;
		Typeface lightTypeface;

		try {

			boldTypeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/openosans_bold.ttf");
			italicTypeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/openosans_italic.ttf");
			boldItalicTypeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/openosans_bolditalic.ttf");
			regularTypeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/openosans_regular.ttf");
			lightTypeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/openosans_light.ttf");

			Field DEFAULT = Typeface.class.getDeclaredField("DEFAULT");
			DEFAULT.setAccessible(true);
			DEFAULT.set(null, regularTypeface);

			Field DEFAULT_BOLD = Typeface.class.getDeclaredField("DEFAULT_BOLD");
			DEFAULT_BOLD.setAccessible(true);
			DEFAULT_BOLD.set(null, boldTypeface);

			Field sDefaults = Typeface.class.getDeclaredField("sDefaults");
			sDefaults.setAccessible(true);
			// The first four entries follow the index order of Typeface's NORMAL, BOLD, ITALIC and
			// BOLD_ITALIC constants; light is added as a fifth.
			sDefaults.set(null, new Typeface[] { regularTypeface, boldTypeface, italicTypeface, boldItalicTypeface, lightTypeface });

		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}
	@Override
	protected void onDestroy() {
		// Clears the splash image's background and has Utils clear drawables under RootView before
		// requesting garbage collection, so the splash images can be released.
		img.setBackgroundDrawable(null);
		Utils.nullViewDrawablesRecursive(findViewById(R.id.RootView));
		System.gc();
		super.onDestroy();
	}
}
