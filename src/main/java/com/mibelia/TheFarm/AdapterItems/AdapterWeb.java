/*
 * Builds the list row for a web item. The recycled row is reused only when the id stored under the
 * WEB tag key matches this item; otherwise the extra-content layout is inflated. The heading is
 * always the fixed extra-content string, and the item name goes in the description line. The image
 * follows the same null, empty and URL cases as the grid adapters.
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
import mibelia.com.clonesdk.Models.ItemWeb;
import mibelia.com.clonesdk.Models.ViewHolder;

public class AdapterWeb implements InterfaceAdapterItem {
    /**
     * Overwritten with the current item on every call, so it only holds the item most recently
     * rendered by this instance.
     */
    private ItemWeb item;

    @Override
    public View returnView(View convertView, Item itemWeb, LayoutInflater inflater, Context c, ViewGroup viewGroup) {
        String tag = itemWeb.getId();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_extra, null);
        } else {
            if (convertView.getTag(AdapterGeneral.TAG.WEB.getValue()) != null) {
                if (!convertView.getTag(AdapterGeneral.TAG.WEB.getValue()).equals(tag)) {
                    convertView = inflater.inflate(R.layout.item_extra, null);
                }
            } else {
                convertView = inflater.inflate(R.layout.item_extra, null);
            }
        }
        item = (ItemWeb) itemWeb;

        TextView tv = (TextView) ViewHolder.get(convertView, R.id.name_item);
        TextView desc = (TextView) ViewHolder.get(convertView, R.id.desc_item);
        ImageMibelia img = (ImageMibelia) ViewHolder.get(convertView, R.id.img_item);

        tv.setText(c.getResources().getString(R.string.contenido_extra));
        desc.setText(item.getName());
        ImageConfig imageConfig = new ImageConfig("");
        imageConfig.setPlaceHolder(R.drawable.placeholder_retos_desact);
        // Null shows the placeholder resource directly. An empty string keeps the config's empty
        // URL, and any other value is loaded as the URL.
        if (item.getImage() != null) {
            if (!item.getImage().equals("")) {
                imageConfig.setUrl(item.getImage());
            }
            img.set(imageConfig);
        } else {
            img.setImageResource(R.drawable.placeholder_retos_desact);
        }
        convertView.setTag(AdapterGeneral.TAG.WEB.getValue(), tag);

        return convertView;
    }

}
