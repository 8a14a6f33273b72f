/*
 * Full-screen detail view for one badge. onCreate reads the badge passed in the intent, shows a
 * loading dialog and requests the badge by id. BadgesDetailsCallback closes the dialog and hands
 * the parsed badge to filBadget, which fills the title, circular image and description. Tapping
 * the root layout closes the screen.
 */
package com.mibelia.TheFarm;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibelia.TheFarm.Aspect.GetBannerAspect;
import com.mibelia.TheFarm.Aspect.GetBannerAspectAds;
import com.mibelia.TheFarm.Aspect.SendStatsGoogleAspect;
import com.mibelia.TheFarm.Customs.ActivityChat;
import com.mibelia.TheFarm.Utilities.Utils;
import com.mibelia.imagesdk.Transformation.CropCircleTransformation;
import com.mibelia.imagesdk.toolbox.ImageConfig;

import mibelia.com.clonesdk.Api.ApiClient;
import mibelia.com.clonesdk.Models.ItemBadge;

public class BadgesDetails extends ActivityChat {
    private ItemBadge badget;
    ProgressDialog pd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.badges_main_details);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Bundle bundle = getIntent().getExtras();

        // The intent must carry an ItemBadge under "item"; otherwise badget stays null when its id
        // is read for the request below.
        if (bundle != null) {
            badget = (ItemBadge) bundle.getSerializable("item");
        }
        pd = new ProgressDialog(this, R.style.TransparentProgressDialog);
        // A failure to show the dialog is ignored so the request still goes out.
        try {
            pd.show();
        } catch (Exception e) {

        }
        // Swaps in the custom dialog layout and sets its label to the loading text.
        pd.setContentView(R.layout.custom_progressdialog);
        TextView tv1 = (TextView) pd.findViewById(R.id.txt_progres);
        tv1.setText(getResources().getString(R.string.cargando));
        ApiClient.getClient(this).badge(badget.getId(), new BadgesDetailsCallback(this));

        // Banner and tracking hooks run once the screen is set up
        String className = BadgesDetails.class.getSimpleName();
        new GetBannerAspect().dameBaner(className, this);
        new GetBannerAspectAds().dameBaner(className, this);
        new SendStatsGoogleAspect().sendTrack(className, this);
    }

    final void filBadget(ItemBadge itemBadge) {
        String titulo = itemBadge.getName();
        String desc = itemBadge.getDescription();
        LinearLayout principal = (LinearLayout) findViewById(R.id.principal);

        principal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        com.mibelia.imagesdk.toolbox.ImageMibelia image = (com.mibelia.imagesdk.toolbox.ImageMibelia) findViewById(R.id.img);
        TextView titu = (TextView) findViewById(R.id.titulo);
        // Starts with no usable URL; one of the branches below sets the on or off image.
        ImageConfig imageConfig = new ImageConfig("");

        imageConfig.setTransform(new CropCircleTransformation());

        // Progress 100 counts as earned and shows image_on; anything else, e.g. 40, is inserted as
        // "40" into the not-yet-earned sentence and shows image_off.
        if (itemBadge.getProgress() == 100) {
            titu.setText(getResources().getString(R.string.tu_has_conseguido_el_logro)+ " " + titulo);
            imageConfig.setUrl(itemBadge.getImage_on());

        } else {
            String[] arg = {itemBadge.getProgress() + ""};
            String frase= Utils.stringFormat(getResources().getString(R.string.tu_no_has_conseguido_el_logro), arg);
            titu.setText(frase+ " " + titulo);
            imageConfig.setUrl(itemBadge.getImage_off());
        }
        image.set(imageConfig);
        TextView descrip = (TextView) findViewById(R.id.desc);
        descrip.setText(desc);


    }
}
