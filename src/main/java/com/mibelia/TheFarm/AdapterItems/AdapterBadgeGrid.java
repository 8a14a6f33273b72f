/*
 * Builds the grid cell for a badge, reusing a recycled cell only when its badge tag matches the
 * item id. It picks the earned or unearned picture from the badge progress, crops it to a circle
 * and shows the name. It passes the progress to the circular layout, and then hides that layout
 * and its text. The item id is stored on the cell for the next reuse check.
 */
package com.mibelia.TheFarm.AdapterItems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibelia.TheFarm.Customs.LayoutCircle;
import com.mibelia.TheFarm.R;
import com.mibelia.imagesdk.Transformation.CropCircleTransformation;
import com.mibelia.imagesdk.toolbox.ImageConfig;
import com.mibelia.imagesdk.toolbox.ImageMibelia;

import mibelia.com.clonesdk.Interfaces.InterfaceAdapterItem;
import mibelia.com.clonesdk.Models.Item;
import mibelia.com.clonesdk.Models.ItemBadge;
import mibelia.com.clonesdk.Models.ViewHolder;

public class AdapterBadgeGrid  implements InterfaceAdapterItem {

    @Override
    public View returnView(View convertView, Item it, LayoutInflater inflater, Context context, ViewGroup parent) {
        String tag = it.getId();
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_badge_grid_row, null);
        }else{
            if(convertView.getTag(AdapterGeneralGrid.TAG_GRID.BADGE.getValue())!=null){
                if(!convertView.getTag(AdapterGeneralGrid.TAG_GRID.BADGE.getValue()).equals(tag)){
                    convertView=inflater.inflate(R.layout.item_badge_grid_row, null);
                }
            }else{
                convertView=inflater.inflate(R.layout.item_badge_grid_row, null);
            }
        }

        ImageMibelia img = ViewHolder.get(convertView ,R.id.badget);
        TextView titulo_evento = ViewHolder.get(convertView ,R.id.textoEvento);
        LayoutCircle rl_progres = ViewHolder.get(convertView,R.id.rl_badget);
        TextView txt_progres = ViewHolder.get(convertView,R.id.txt_badget);
        ItemBadge item = (ItemBadge)it;

        // The config starts with an empty URL, which the progress check below always replaces
        // before the image is loaded.
        ImageConfig image_config=new ImageConfig("");

        // Progress below 100 counts as not yet earned: 99 selects the off image, while 100 or any
        // higher value selects the on image.
        if(item.getProgress() < 100){
            image_config.setUrl(item.getImage_off());
        }else{
            image_config.setUrl(item.getImage_on());
        }

        image_config.setTransform(new CropCircleTransformation());
        img.set(image_config);
        titulo_evento.setText(item.getName());
        rl_progres.setProgress(item.getProgress());
        rl_progres.setVisibility(View.GONE);
        txt_progres.setVisibility(View.GONE);


        convertView.setTag(AdapterGeneralGrid.TAG_GRID.BADGE.getValue(), tag);
        return convertView;
    }
}
