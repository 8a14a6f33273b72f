/*
 * Shows one promotional banner passed in the launching Intent as a full screen: its image, title
 * and text fill the layout. Tapping the image opens the banner's url in the WebView activity and
 * closes this screen. The close button and the back key only finish the activity. onCreate reads
 * the banner's fields with no null check, so the launcher must supply the "baner" extra. onDestroy
 * releases the drawables of the view tree before the activity is torn down.
 */
package com.mibelia.TheFarm;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.mibelia.TheFarm.Aspect.GetBannerAspect;
import com.mibelia.TheFarm.Aspect.GetBannerAspectAds;
import com.mibelia.TheFarm.Aspect.SendStatsGoogleAspect;
import com.mibelia.TheFarm.Customs.ActivityChat;
import com.mibelia.TheFarm.Utilities.Utils;
import com.mibelia.imagesdk.toolbox.ImageConfig;
import com.mibelia.imagesdk.toolbox.ImageMibelia;

import mibelia.com.clonesdk.Models.BannerHT;

public class BanerMegaGuay extends ActivityChat {

	/**
	 * Banner taken from the "baner" Intent extra; the image click listener reads it again later to
	 * get its url.
	 */
	BannerHT baner;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.baner_mega_guay);

        Bundle parametros = getIntent().getExtras();

        // Obtener los datos del mensaje
        if ( parametros != null ) {
            baner = (BannerHT) parametros.get("baner");
        }

        // The bold asset font is loaded here but applied only after the manufacturer check further
        // down.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/square_bold.ttf");
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        ImageMibelia img_fondo = (ImageMibelia) findViewById(R.id.img_fondo);
        img_fondo.set(new ImageConfig(baner.getImage()));
        img_fondo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing after starting the web page means pressing back from that page skips
                // this banner.
                startActivity(new Intent(BanerMegaGuay.this, WebView.class).putExtra("url", baner.getUrl()));
                finish();
            }
        });

        ImageMibelia cerrar = (ImageMibelia) findViewById(R.id.cerrar);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(baner.getTitulo());
        TextView txt = (TextView) findViewById(R.id.txt);
        txt.setText(baner.getTexto());


        // Only devices that Utils reports as a maker other than "LG" get the asset font; on "LG"
        // devices the title and text keep the layout's default typeface.
        if (Utils.isManufacturer( "LG")==false) {
            titulo.setTypeface(font);
            txt.setTypeface(font);
        }

        // Banner and analytics hooks, run once the screen is built
        String className = BanerMegaGuay.class.getSimpleName();
        // Each hook gets the simple class name, so every hook call is keyed to this screen.
        new GetBannerAspect().dameBaner(className, this);
        new GetBannerAspectAds().dameBaner(className, this);
        new SendStatsGoogleAspect().sendTrack(className, this);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, @NonNull KeyEvent event){
		
		// The back key finishes the activity, and the event is still passed on to super
		// afterwards.
		if(keyCode == KeyEvent.KEYCODE_BACK)
	    {
			finish();
	    }
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	protected void onDestroy() {

        // Drawables under RootView are cleared while the views still exist, that is, before
        // super.onDestroy, and System.gc then requests a collection of what was freed.
        View view = findViewById(R.id.RootView);
        Utils.nullViewDrawablesRecursive(view);
        System.gc();

        super.onDestroy();
	}
	
	
}
