/*
 * Builds or reuses the list row for an actor item. A recycled view is kept only when it was last
 * bound to the same item id; otherwise the competitor row is inflated fresh. The method then fills
 * in the name, description and image, and stamps the id on the view for the next call.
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

public class AdapterActor implements InterfaceAdapterItem {

    @Override
    public View returnView(View convertView, Item it, LayoutInflater inflater, Context context, ViewGroup parent) {
        String tag = it.getId();
        ItemActor item = (ItemActor) it;
        // A recycled view is kept only if its actor tag equals this item's id. For example, a view
        // tagged "a1" is reused for item "a1", but it is replaced by a fresh inflation for item
        // "b2" or when it carries no actor tag at all.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_competitor, null);
        }else{
            if(convertView.getTag(AdapterGeneral.TAG.ACTOR.getValue())!=null){
                if(!convertView.getTag(AdapterGeneral.TAG.ACTOR.getValue()).equals(tag)){
                    convertView=inflater.inflate(R.layout.item_competitor, null);
                }
            }else{
                convertView=inflater.inflate(R.layout.item_competitor, null);
            }
        }

        TextView nombre = ViewHolder.get(convertView ,R.id.name_competitor);
        TextView desc = ViewHolder.get(convertView ,R.id.desc_competitor);
        ImageMibelia img = ViewHolder.get(convertView ,R.id.image_competitor);


        nombre.setText(item.getName());
        desc.setText(item.getDescription());

        ImageConfig image_config=new ImageConfig(item.getImage());
        image_config.setPlaceHolder(R.drawable.placeholder_retos_desact);
        img.set(image_config);

        convertView.setTag(AdapterGeneral.TAG.ACTOR.getValue(),tag);

        return convertView;
    }
}
