/*
 * Builds a grid cell for a web item with the same steps as the text grid adapter, but keyed on the
 * WEB grid tag and showing the web view type icon. The recycled cell is reused only when its
 * stored id equals this item's id; otherwise the grid layout is inflated anew. The id is written
 * back at the end so the next call can make that check.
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

public class AdapterWebGrid implements InterfaceAdapterItem {

    @Override
    public View returnView(View convertView, Item item, LayoutInflater inflater, Context c, ViewGroup viewGroup) {
        String tag = item.getId();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_grid, null);
        } else {
            if (convertView.getTag(AdapterGeneralGrid.TAG_GRID.WEB.getValue()) != null) {
                if (!convertView.getTag(AdapterGeneralGrid.TAG_GRID.WEB.getValue()).equals(tag)) {
                    convertView = inflater.inflate(R.layout.item_grid, null);
                }
            } else {
                convertView = inflater.inflate(R.layout.item_grid, null);
            }
        }
        TextView txt = (TextView) ViewHolder.get(convertView, R.id.txt_item);
        ImageMibelia img = (ImageMibelia) ViewHolder.get(convertView, R.id.img_item);
        ImageMibelia img_type = (ImageMibelia) ViewHolder.get(convertView, R.id.img_type);
        ItemWeb it = (ItemWeb) item;
        txt.setText(it.getName());
        ImageConfig imageConfig = new ImageConfig("");
        imageConfig.setPlaceHolder(R.drawable.placeholder_retos_desact);
        // Reads the image through the uncast parameter, which is the same object as the cast one.
        // Null shows the placeholder directly, an empty string keeps the empty URL, and anything
        // else becomes the URL.
        if (item.getImage() != null) {
            if (!item.getImage().equals("")) {
                imageConfig.setUrl(item.getImage());
            }
            img.set(imageConfig);
        } else {
            img.setImageResource(R.drawable.placeholder_retos_desact);
        }
        img_type.setImageResource(R.drawable.ic_webview);
        convertView.setTag(AdapterGeneralGrid.TAG_GRID.WEB.getValue(), tag);
        return convertView;
    }

}
