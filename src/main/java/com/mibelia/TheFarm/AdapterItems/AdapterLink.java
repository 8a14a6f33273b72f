/*
 * Builds one activity or notification row from a link item: title text, a relative time from the
 * creation date, an avatar, a small icon chosen by the item's type and, for notifications, a read
 * or unread background. A recycled view is reused only when the id stored under the LINK tag key
 * equals this item's id; otherwise the row layout is inflated again. The bound item is kept in a
 * field that each call overwrites.
 */
package com.mibelia.TheFarm.AdapterItems;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibelia.TheFarm.R;
import com.mibelia.TheFarm.Utilities.Utils;
import com.mibelia.imagesdk.Transformation.CropCircleTransformation;
import com.mibelia.imagesdk.toolbox.ImageConfig;
import com.mibelia.imagesdk.toolbox.ImageMibelia;
import com.wnafee.vector.compat.VectorDrawable;

import mibelia.com.clonesdk.Interfaces.InterfaceAdapterItem;
import mibelia.com.clonesdk.Models.Item;
import mibelia.com.clonesdk.Models.ItemLink;
import mibelia.com.clonesdk.Models.ViewHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class AdapterLink implements InterfaceAdapterItem {
    ItemLink it;
    @Override
    public View returnView(View convertView, Item item, LayoutInflater inflater, Context context, ViewGroup parent) {
        String tag = item.getId();
        it = (ItemLink) item;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.link_item_row, null);

        } else {

            if (convertView.getTag(AdapterGeneral.TAG.LINK.getValue()) != null) {

                if (!convertView.getTag(AdapterGeneral.TAG.LINK.getValue()).equals(tag)) {

                    convertView = inflater.inflate(R.layout.link_item_row, null);

                }

            }else{

                convertView = inflater.inflate(R.layout.link_item_row, null);
            }
        }

        ImageMibelia img = (ImageMibelia) ViewHolder.get(convertView,R.id.imagen);
        TextView titulo = (TextView) ViewHolder.get(convertView,R.id.text);
        TextView fecha = (TextView) ViewHolder.get(convertView, R.id.time);
        ViewGroup cajaGenreal = (ViewGroup) ViewHolder.get(convertView, R.id.listevent);
        ImageMibelia tipo = (ImageMibelia) ViewHolder.get(convertView, R.id.tipo);

        titulo.setText(it.getText());

        try {
            // The server date is read as UTC ISO-8601 with milliseconds and turned into whole
            // seconds before formatting, so "1970-01-01T00:01:00.000Z" is 60000 ms and is passed
            // as 60; an unparsable date leaves the time text unchanged.
            SimpleDateFormat formatServer = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            formatServer.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = formatServer.parse(it.getCreated());
            long nowServer = date.getTime() / 1000L;
            fecha.setText(Utils.formatTimestamp(nowServer));
        } catch (ParseException e) {
            e.printStackTrace();
        }


        // A null image leaves the avatar untouched, an empty string shows the grey-tinted user
        // icon, and any other value is loaded as a URL cropped to a circle.
        if (it.getImage() != null) {

            int color;
            // The config starts with an empty URL and gets the real one only in the non-empty
            // branch.
            ImageConfig imageConfig = new ImageConfig("");
            imageConfig.setTransform(new CropCircleTransformation());

            if (!it.getImage().equals("")) {

                imageConfig.setUrl(item.getImage());
                img.set(imageConfig);

            }
            else{

                VectorDrawable vector = VectorDrawable.getDrawable(context, R.drawable.ic_user);
                color = context.getResources().getColor(R.color.boton_gris_general);
                vector.setColorFilter( color, PorterDuff.Mode.MULTIPLY );
                img.setImageDrawable(vector);

            }
        }

        // Game, Quiz and Poll share the games icon, and any type not matched below, including
        // unknown ones, gets the news icon; every icon gets the same grey multiply tint.
        String nType = it.getnType();
        int color = context.getResources().getColor(R.color.boton_gris_general);

        if (nType.equals("Game") || nType.equals("Quiz") || nType.equals("Poll")) {

            VectorDrawable vector = VectorDrawable.getDrawable(context, R.drawable.ic_games_v);
            vector.setColorFilter( color, PorterDuff.Mode.MULTIPLY );
            tipo.setImageDrawable(vector);

        }else if(nType.equals("Pique")){

            VectorDrawable vector = VectorDrawable.getDrawable(context, R.drawable.ic_pique);
            vector.setColorFilter( color, PorterDuff.Mode.MULTIPLY );
            tipo.setImageDrawable(vector);

        }else if(nType.equals("Friend")){

            VectorDrawable vector = VectorDrawable.getDrawable(context, R.drawable.ic_user);
            vector.setColorFilter( color, PorterDuff.Mode.MULTIPLY );
            tipo.setImageDrawable(vector);

        }else if(nType.equals("Badge")){

            VectorDrawable vector = VectorDrawable.getDrawable(context, R.drawable.ic_star);
            vector.setColorFilter( color, PorterDuff.Mode.MULTIPLY );
            tipo.setImageDrawable(vector);

        }else{
            VectorDrawable vector = VectorDrawable.getDrawable(context, R.drawable.ic_news_v);
            vector.setColorFilter( color, PorterDuff.Mode.MULTIPLY );
            tipo.setImageDrawable(vector);
        }


        convertView.setTag(AdapterGeneral.TAG.LINK.getValue(), tag);

        // Only notification rows are restyled: unread ones get the highlighted background, and
        // read ones get the caption text colour and the read background. Activity rows and other
        // templates keep the layout's own styling.
        if (it.getTemplate().equals("notification")) {

            if (it.isUnread()) {

                cajaGenreal.setBackgroundResource(R.drawable.celda_noti_no_vista);

            } else {
                titulo.setTextColor(context.getResources().getColor(R.color.caption));
                cajaGenreal.setBackgroundResource(R.drawable.celda_noti_vista);
            }

        }else if(it.getTemplate().equals("activity")){

        }


        return convertView;
    }
}
