/*
 * Builds one grid cell for a multimedia item, showing its thumbnail and, for videos only, its
 * name. A recycled view is reused only when the id stored under the grid MULTIMEDIA tag key equals
 * this item's id; otherwise the grid layout is inflated again. The id is stored as the last step.
 */
package com.mibelia.TheFarm.AdapterItems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibelia.TheFarm.R;
import com.mibelia.imagesdk.toolbox.ImageConfig;
import com.mibelia.imagesdk.toolbox.ImageMibelia;

import mibelia.com.clonesdk.Interfaces.InterfaceAdapterItem;
import mibelia.com.clonesdk.Models.Item;
import mibelia.com.clonesdk.Models.ItemMultimedia;
import mibelia.com.clonesdk.Models.ViewHolder;

public class AdapterMultimediaGrid implements InterfaceAdapterItem {
    private ItemMultimedia it;
    @Override
    public View returnView(View convertView, Item item, LayoutInflater inflater, Context context, ViewGroup parent) {
        String tag = item.getId();

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_grid, null);

        } else {

            if (convertView.getTag(AdapterGeneralGrid.TAG_GRID.MULTIMEDIA.getValue()) != null) {

                if (!convertView.getTag(AdapterGeneralGrid.TAG_GRID.MULTIMEDIA.getValue()).equals(tag)) {

                    convertView = inflater.inflate(R.layout.item_grid, null);

                }

            } else {

                convertView = inflater.inflate(R.layout.item_grid, null);
            }
        }

        LinearLayout ll_texto = (LinearLayout) ViewHolder.get(convertView, R.id.ll_texto);
        ImageMibelia img = (ImageMibelia) ViewHolder.get(convertView, R.id.img_item);
        TextView txt = (TextView) ViewHolder.get(convertView, R.id.txt_item);
        it = (ItemMultimedia) item ;

        // Only the exact subtype "Videos" shows the name; for any other subtype the whole text
        // block is set to GONE, and this code never makes it visible again.
        if (it.getSubtype().equals("Videos")) {
            txt.setText(it.getName());
        }
        else{
            ll_texto.setVisibility(View.GONE);
        }

        // Null and empty image strings both show the placeholder resource; any other value is
        // loaded as a URL with that placeholder while it loads.
        if (it.getImage()!=null) {

            if(it.getImage().equals("")){
                img.setImageResource(R.drawable.placeholder_retos_desact);
            }
            else{

                ImageConfig imageConfig =  new ImageConfig(it.getImage());
                imageConfig.setPlaceHolder(R.drawable.placeholder_retos_desact);
                img.set(imageConfig);
            }

        }else{
                img.setImageResource(R.drawable.placeholder_retos_desact);
        }

        convertView.setTag(AdapterGeneralGrid.TAG_GRID.MULTIMEDIA.getValue(), tag);

        return convertView;
    }


}
