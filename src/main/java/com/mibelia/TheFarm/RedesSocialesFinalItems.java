/*
 * Shows a completion screen for an item passed in through the launching intent's extras, filling
 * in a congratulation with the item's name, its closing message and the points earned. The exit
 * button, the continue button and a tap anywhere on the root layout all just close the screen.
 * After the views are set up, the screen asks for banners and sends a screen-view track, keyed by
 * the class's simple name. On destroy it clears the drawables of the view tree before the activity
 * is torn down.
 */
package com.mibelia.TheFarm;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelia.TheFarm.Aspect.GetBannerAspect;
import com.mibelia.TheFarm.Aspect.GetBannerAspectAds;
import com.mibelia.TheFarm.Aspect.SendStatsGoogleAspect;
import com.mibelia.TheFarm.Customs.ActivityChat;
import com.mibelia.TheFarm.Utilities.Utils;
import com.mibelia.imagesdk.toolbox.ImageMibelia;

import mibelia.com.clonesdk.Models.ItemSecondScreen;

public class RedesSocialesFinalItems extends ActivityChat {
    private ItemSecondScreen item;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Computed once and reused as the key for both banner requests and the stats track below,
        // so they all identify this screen.
        String className = RedesSocialesFinalItems.class.getSimpleName();

        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is set, so this call has
        // to come before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.redessocialesfinalitems);

        TextView textoFinal = (TextView) this.findViewById(R.id.texto_final);
        Button continuar = (Button) this.findViewById(R.id.continuar);
        Button salir = (Button) this.findViewById(R.id.salir);
        TextView txt_felicita = (TextView) this.findViewById(R.id.txt_felicitacion);
        RelativeLayout rl_rootView = (RelativeLayout) this.findViewById(R.id.RootView);
        ImageMibelia fondo = (ImageMibelia) this.findViewById(R.id.fondo);
        TextView txt_puntos = (TextView) this.findViewById(R.id.txt_puntos);

        Bundle bundle = this.getIntent().getExtras();
        // With no extras the screen closes and returns at once, so nothing below runs.
        if (bundle != null) {
            item = (ItemSecondScreen) bundle.getSerializable("item");
        } else {
            this.finish();
            return;
        }

        fondo.setImageResource(R.drawable.bg_nota_ok);

        txt_felicita.setText(getResources().getString(R.string.finalizado_ss) + " " + item.getName());
        textoFinal.setText(item.getEnd_msgOK());

        // Built as has_ganado, space, points, space, puntos; for 10 points this gives
        // "<has_ganado> 10 <puntos>".
        txt_puntos.setText(getResources().getString(R.string.has_ganado) + " " + item.getPoints() + " " + getResources().getString(R.string.puntos));
        txt_puntos.setVisibility(View.VISIBLE);


        salir.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

        // Taps on the background behave exactly like both buttons.
        rl_rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

        // Load the banners, then send the screen view to the stats tracker
        new GetBannerAspect().dameBaner(className, this);
        new GetBannerAspectAds().dameBaner(className, this);
        new SendStatsGoogleAspect().sendTrack(className, this);
    }

    @Override
    protected void onDestroy() {
        // Walks down from the root layout clearing view drawables while the views still exist,
        // before the parent's teardown runs.
        Utils.nullViewDrawablesRecursive(findViewById(R.id.RootView));
        System.gc();
        super.onDestroy();

    }
}
