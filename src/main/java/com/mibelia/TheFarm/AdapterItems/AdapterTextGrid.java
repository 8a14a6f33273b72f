/*
 * Builds a grid cell for a text item. The recycled cell is reused only when its TEXT grid tag
 * holds this item's id; otherwise the grid layout is inflated. It then sets the name, the item
 * image and a fixed type icon, and finally stores the id under the tag key.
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
import mibelia.com.clonesdk.Models.ItemText;
import mibelia.com.clonesdk.Models.ViewHolder;

public class AdapterTextGrid implements InterfaceAdapterItem {

    @Override
    public View returnView(View convertView, Item item, LayoutInflater inflater, Context c, ViewGroup viewGroup) {
        String tag = item.getId();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_grid, null);
        } else {
            if (convertView.getTag(AdapterGeneralGrid.TAG_GRID.TEXT.getValue()) != null) {
                if (!convertView.getTag(AdapterGeneralGrid.TAG_GRID.TEXT.getValue()).equals(tag)) {
                    convertView = inflater.inflate(R.layout.item_grid, null);
                }
            } else {
                convertView = inflater.inflate(R.layout.item_grid, null);
            }
        }
        TextView txt = (TextView) ViewHolder.get(convertView, R.id.txt_item);
        ImageMibelia img = (ImageMibelia) ViewHolder.get(convertView, R.id.img_item);
        ImageMibelia img_type = (ImageMibelia) ViewHolder.get(convertView, R.id.img_type);

        ItemText it = (ItemText) item;
        txt.setText(it.getName());
        ImageConfig imageConfig = new ImageConfig("");
        imageConfig.setPlaceHolder(R.drawable.placeholder_retos_desact);
        // A null image shows the placeholder resource directly. An empty string passes the config
        // with the empty URL it was built with, and any other value replaces that URL.
        if (it.getImage() != null) {
            if (!it.getImage().equals("")) {
                imageConfig.setUrl(it.getImage());
            }
            img.set(imageConfig);
        } else {
            img.setImageResource(R.drawable.placeholder_retos_desact);
        }
        // The type icon marks the cell as a text item; the web grid adapter sets a different icon
        // on the same layout.
        img_type.setImageResource(R.drawable.icono_actualidad);
        convertView.setTag(AdapterGeneralGrid.TAG_GRID.TEXT.getValue(), tag);
        return convertView;
    }

}
