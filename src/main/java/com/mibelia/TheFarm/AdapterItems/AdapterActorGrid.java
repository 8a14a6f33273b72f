/*
 * Produces the grid cell for an actor item, reusing a recycled cell only when its grid actor tag
 * matches the item id and inflating a new grid cell otherwise. It writes the name, loads the image
 * or falls back to the disabled placeholder, and marks the cell with the actor icon. It also
 * records the id so a later call can decide on reuse.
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
import mibelia.com.clonesdk.Models.ItemActor;
import mibelia.com.clonesdk.Models.ViewHolder;

public class AdapterActorGrid implements InterfaceAdapterItem {

    @Override
    public View returnView(View convertView, Item it, LayoutInflater inflater, Context context, ViewGroup parent) {
        String tag = it.getId();
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_grid, null);
        }else{
            if(convertView.getTag(AdapterGeneralGrid.TAG_GRID.ACTOR.getValue())!=null){
                if(!convertView.getTag(AdapterGeneralGrid.TAG_GRID.ACTOR.getValue()).equals(tag)){
                    convertView=inflater.inflate(R.layout.item_grid, null);
                }
            }else{
                convertView=inflater.inflate(R.layout.item_grid, null);
            }
        }

        TextView txt = ViewHolder.get(convertView ,R.id.txt_item);
        ImageMibelia img=ViewHolder.get(convertView, R.id.img_item);
        ImageMibelia img_type=ViewHolder.get(convertView, R.id.img_type);

        ItemActor item=(ItemActor)it;
        txt.setText(item.getName());
        // A null or empty image reference skips loading and shows the placeholder at once; any
        // other value is loaded with the same placeholder shown until the image arrives.
        if(item.getImage()!=null){
            if (item.getImage().equals("")) {
                img.setImageResource(R.drawable.placeholder_retos_desact);
            } else {
                ImageConfig image_config=new ImageConfig(item.getImage());
                image_config.setPlaceHolder(R.drawable.placeholder_retos_desact);
                img.set(image_config);
            }
        }else{
            img.setImageResource(R.drawable.placeholder_retos_desact);
        }
        img_type.setImageResource(R.drawable.ic_actor);

        // The id stored here is what the reuse check at the top of this method compares against on
        // the next call for this cell.
        convertView.setTag(AdapterGeneralGrid.TAG_GRID.ACTOR.getValue(),tag);
        return convertView;
    }
}
