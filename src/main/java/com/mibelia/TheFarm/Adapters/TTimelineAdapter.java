/*
 * Shows a timeline of tweets as a column of rows drawn as one rounded box. The row position
 * decides whether it gets the top, center or bottom background, what margins it has and whether
 * the divider line below it is visible. Every row then binds the avatar, user name, time and text
 * of its tweet. No row can be selected or clicked.
 */
package com.mibelia.TheFarm.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelia.TheFarm.Objects.Twitt;
import com.mibelia.TheFarm.R;
import com.mibelia.TheFarm.Utilities.Utils;
import com.mibelia.imagesdk.toolbox.ImageConfig;
import com.mibelia.imagesdk.toolbox.ImageMibelia;

import java.util.List;

public class TTimelineAdapter extends ArrayAdapter<Twitt> {

    private final List<Twitt> twitts;
    private final Context context;

    public TTimelineAdapter(Context context, int textViewResourceId,
                            List<Twitt> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.twitts = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflating through getContext() requires the adapter to be created with an Activity;
        // otherwise the cast throws.
        if (convertView == null) {
            convertView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.lista_twitts_adapter, null);
        }

        Twitt twitt = getItem(position);

        ImageMibelia linea_bot = (ImageMibelia) convertView.findViewById(R.id.img_linea_bot);

        RelativeLayout cajaGenreal = (RelativeLayout) convertView.findViewById(R.id.listevent);
        // Position 0 is tested first, so a single-item list gets the top style. With three tweets,
        // positions 0, 1 and 2 get top, center and bottom.
        if (position == 0) {
            linea_bot.setVisibility(View.VISIBLE);
            cajaGenreal.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.lista_top_general));
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Side margins are 10dp converted to pixels, while the 20 top margin is given in raw
            // pixels and only the first row has it.
            param.setMargins((int) Utils.DpitoPixel(10, context), 20, (int) Utils.DpitoPixel(10, context), 0);
            cajaGenreal.setLayoutParams(param);
        } else if (position == twitts.size() - 1) {
            linea_bot.setVisibility(View.GONE);
            cajaGenreal.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.lista_bot_general));
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            param.setMargins((int) Utils.DpitoPixel(10, context), 0, (int) Utils.DpitoPixel(10, context), 0);
            cajaGenreal.setLayoutParams(param);
        } else {
            linea_bot.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            param.setMargins((int) Utils.DpitoPixel(10, context), 0, (int) Utils.DpitoPixel(10, context), 0);
            cajaGenreal.setLayoutParams(param);
            cajaGenreal.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.lista_center_general));
        }

        ImageMibelia img = (ImageMibelia) convertView.findViewById(R.id.imagenFriend);
        ImageConfig imageConfig = new ImageConfig(twitt.getUrlImg());
        imageConfig.setPlaceHolder(R.drawable.tapface);
        img.set(imageConfig);

        TextView name = (TextView) convertView.findViewById(R.id.twittusername);
        name.setText(twitt.getUserName());

        TextView time = (TextView) convertView.findViewById(R.id.twitttime);
        time.setText(twitt.getTime());

        TextView text = (TextView) convertView.findViewById(R.id.twitttext);
        text.setText(twitt.getText());

        return convertView;
    }

    /**
     * Returning false here and in areAllItemsEnabled keeps every row from being clicked or
     * selected.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }
}
