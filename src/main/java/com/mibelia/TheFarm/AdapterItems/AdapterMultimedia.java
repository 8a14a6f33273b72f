/*
 * Builds one multimedia row with a title, a thumbnail and a star that adds the item to or removes
 * it from favourites through the API. Each returnView call overwrites the shared fields (activity,
 * star view, tint drawable, favourite flag and item). The click listener and the API callbacks
 * read those fields rather than values captured per row. After a successful change the star is
 * recoloured, the flag and the model are updated and a local broadcast is sent. A recycled view is
 * reused only when the id stored under the LINK tag key matches the item id.
 */
package com.mibelia.TheFarm.AdapterItems;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mibelia.TheFarm.R;
import com.mibelia.imagesdk.toolbox.ImageConfig;
import com.mibelia.imagesdk.toolbox.ImageMibelia;
import com.wnafee.vector.compat.VectorDrawable;

import mibelia.com.clonesdk.Api.API;
import mibelia.com.clonesdk.Interfaces.CallbackGenericJson;
import mibelia.com.clonesdk.Interfaces.InterfaceAdapterItem;
import mibelia.com.clonesdk.Models.Item;
import mibelia.com.clonesdk.Models.ItemMultimedia;
import mibelia.com.clonesdk.Models.ViewHolder;

import org.json.JSONObject;

public class AdapterMultimedia implements InterfaceAdapterItem {
    Activity activity;
    ImageMibelia imgStar;
    int color;
    boolean stateFavorite;
    VectorDrawable vector;
    private ItemMultimedia it;
    @Override
    public View returnView(View convertView, Item item, LayoutInflater inflater, Context context, ViewGroup parent) {
        // The context must be an Activity: the cast fails otherwise, and the favourite calls and
        // toasts use it.
        this.activity = (Activity) context;
        String tag = item.getId();
        it = (ItemMultimedia) item;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_multimedia_video, null);

        } else {

            if (convertView.getTag(AdapterGeneral.TAG.LINK.getValue()) != null) {

                if (!convertView.getTag(AdapterGeneral.TAG.LINK.getValue()).equals(tag)) {

                    convertView = inflater.inflate(R.layout.item_multimedia_video, null);

                }

            }else{

                convertView = inflater.inflate(R.layout.item_multimedia_video, null);
            }
        }

        imgStar = (ImageMibelia) ViewHolder.get(convertView,R.id.star);
        ImageMibelia img = (ImageMibelia) ViewHolder.get(convertView, R.id.img);
        TextView titulo = (TextView) ViewHolder.get(convertView, R.id.nombre);

        titulo.setText(it.getName());


        // A null or empty image shows the placeholder resource directly; only a non-empty URL is
        // loaded, with the same placeholder shown while it loads.
        if (it.getImage() != null) {

            if(item.getImage().equals("")){
                img.setImageResource(R.drawable.placeholder_retos_desact);
            }
            else{

                ImageConfig imageConfig = new ImageConfig(item.getImage());
                imageConfig.setPlaceHolder(R.drawable.placeholder_retos_desact);

                img.set(imageConfig);
            }

        }else{
            img.setImageResource(R.drawable.placeholder_retos_desact);
        }


        // The drawable must be fetched before cambiarBotonFav, which tints it and sets it on
        // imgStar.
        stateFavorite = it.isFavorite();
        vector = VectorDrawable.getDrawable(context, R.drawable.ic_star);
        cambiarBotonFav(stateFavorite);

        imgStar.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The flag picks the action: a starred item is removed and an unstarred
                        // one is added. The flag flips only when the API reports success, so taps
                        // before then send the same request again.
                        if(stateFavorite){

                            delFavorite();

                        }
                        else{
                            addFavorite();
                        }
                    }
                });



        convertView.setTag(AdapterGeneral.TAG.LINK.getValue(), tag);

        return convertView;
    }

    /**
     * Sets the star colour from the flag, favorito_on or favorito_off, as a multiply tint on the
     * shared drawable; it changes only the image, not stateFavorite or the model.
     */
    private void cambiarBotonFav(boolean favorite) {
        if (favorite) {
            color = activity.getResources().getColor(R.color.favorito_on);

        } else {
            color = activity.getResources().getColor(R.color.favorito_off);
        }

        vector.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        imgStar.setImageDrawable(vector);
    }

    /**
     * On success the star, the field and the item model are all set, so later rebinds keep the
     * state. Failure only shows a toast. The progress dialog is dismissed either way.
     */
    private void addFavorite() {
        new API().addFavorite(activity, it.getId(), new CallbackGenericJson() {
            @Override
            public void genericJson(JSONObject json, boolean success, ProgressDialog progressDialog) {
                if (success) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.add_favorite), Toast.LENGTH_SHORT).show();
                    cambiarBotonFav(true);
                    stateFavorite = true;
                    it.setFavorite(true);
                    // Lists of favourites (Favoritos, Perfil) reload on this broadcast.
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("UPDATE_LIST_FAV_ALARM" + activity.getResources().getString(R.string.app_name)));

                } else
                    Toast.makeText(activity, activity.getResources().getString(R.string.no_addfavorite), Toast.LENGTH_SHORT).show();
                if(progressDialog!=null) progressDialog.dismiss();
            }
        });

    }

    /**
     * Mirror of addFavorite: on success the star turns off and the flag and model are cleared, and
     * on failure only a toast is shown. The broadcast uses the same action string as addFavorite,
     * so the same lists reload.
     */
    private void delFavorite() {
        new API().deleteFavorite(activity, it.getId(), new CallbackGenericJson() {
            @Override
            public void genericJson(JSONObject json, boolean success, ProgressDialog progressDialog) {
                if (success) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.del_favorite), Toast.LENGTH_SHORT).show();
                    cambiarBotonFav(false);
                    stateFavorite = false;
                    it.setFavorite(false);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("UPDATE_LIST_FAV_ALARM" + activity.getResources().getString(R.string.app_name)));
                } else
                    Toast.makeText(activity, activity.getResources().getString(R.string.no_delfavorite), Toast.LENGTH_SHORT).show();
                // Dismissed whether or not the call succeeded; a null dialog is skipped.
                if(progressDialog!=null) progressDialog.dismiss();
            }
        });
    }
}
