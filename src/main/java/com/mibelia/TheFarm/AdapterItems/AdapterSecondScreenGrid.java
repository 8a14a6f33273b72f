/*
 * Binds a second-screen entry to the shared item_grid cell. It reuses the recycled cell only when
 * its SECONDSCREEN grid tag equals the item's id and otherwise inflates a new one. It then sets
 * the name, picture and a fixed second-screen type icon, and finally tags the cell with the id.
 */
package com.mibelia.TheFarm.AdapterItems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibelia.TheFarm.R;
import com.mibelia.imagesdk.toolbox.ImageConfig;
import com.mibelia.imagesdk.toolbox.ImageMibelia;

import mibelia.com.clonesdk.Interfaces.InterfaceAdapterItem;
import mibelia.com.clonesdk.Models.Item;
import mibelia.com.clonesdk.Models.ItemSecondScreen;
import mibelia.com.clonesdk.Models.ViewHolder;

public class AdapterSecondScreenGrid implements InterfaceAdapterItem {

    @Override
    public View returnView(View convertView, Item i, LayoutInflater inflater, Context context, ViewGroup parent) {

        String tag =i.getId();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_grid, null);
        } else {
            if(convertView.getTag(AdapterGeneralGrid.TAG_GRID.SECONDSCREEN.getValue())!=null){
                if(!convertView.getTag(AdapterGeneralGrid.TAG_GRID.SECONDSCREEN.getValue()).equals(tag)){
                    convertView = inflater.inflate(R.layout.item_grid, null);
                }
            }else{
                convertView = inflater.inflate(R.layout.item_grid, null);
            }
        }

        TextView txt =(TextView) ViewHolder.get(convertView,R.id.txt_item);
        ImageMibelia img = (ImageMibelia) ViewHolder.get(convertView,R.id.img_item);
        ImageMibelia img_type = (ImageMibelia) ViewHolder.get(convertView,R.id.img_type);

        ItemSecondScreen it=(ItemSecondScreen) i;

        txt.setText(it.getName());

        // A null image uses the placeholder resource directly; an empty string gets a config
        // holding just the placeholder; any other value is also set as the URL.
        if(it.getImage()!=null) {
            ImageConfig imageConfig = new ImageConfig("");
            imageConfig.setPlaceHolder(R.drawable.placeholder_retos_desact);
            if (!i.getImage().equals("")) {
                imageConfig.setUrl(i.getImage());
            }
            img.set(imageConfig);

        }else{
            img.setImageResource(R.drawable.placeholder_retos_desact);
        }
        img_type.setImageResource(R.drawable.ic_second_screen);

        // No lock or tries state is bound here, so the cell carries only the name, image and type
        // icon; the tag is written last for the next reuse check.
        convertView.setTag(AdapterGeneralGrid.TAG_GRID.SECONDSCREEN.getValue(), tag);
        return convertView;
    }


}
