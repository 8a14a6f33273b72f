/*
 * Builds the grid cell for a folder item: its name, a cover image, and a small type icon chosen
 * from the item's subtype. A recycled view is kept only when its grid FOLDER tag equals the item's
 * id, and the id is written back to that tag before the view is returned. The item must be an
 * ItemFolder, because of the unchecked cast.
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
import mibelia.com.clonesdk.Models.ItemFolder;
import mibelia.com.clonesdk.Models.ViewHolder;

import org.json.JSONObject;

public class AdapterFolderGrid implements InterfaceAdapterItem {
    public View returnView(View convertView, Item item, LayoutInflater inflater, Context context, ViewGroup parent) {
        String tag = item.getId();
        TextView txt;
        ImageMibelia img;
        ImageMibelia img_type;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_grid, null);
        } else {
            if (convertView.getTag(AdapterGeneralGrid.TAG_GRID.FOLDER.getValue()) != null) {
                if (!convertView.getTag(AdapterGeneralGrid.TAG_GRID.FOLDER.getValue()).equals(tag)) {
                    convertView = inflater.inflate(R.layout.item_grid, null);
                }
            } else {
                convertView = inflater.inflate(R.layout.item_grid, null);
            }
        }
        txt = (TextView) ViewHolder.get(convertView, R.id.txt_item);
        img = (ImageMibelia) ViewHolder.get(convertView, R.id.img_item);
        img_type = (ImageMibelia) ViewHolder.get(convertView, R.id.img_type);
        ItemFolder it = (ItemFolder) item;
        txt.setText(it.getName());
        // A null or empty image string shows the placeholder resource directly, with no load
        // attempt. Any other value is loaded through an ImageConfig that uses the same
        // placeholder.
        if (it.getImage() != null) {
            if (it.getImage().equals("")) {
                img.setImageResource(R.drawable.placeholder_retos_desact);
            } else {
                ImageConfig config = new ImageConfig(it.getImage());
                config.setPlaceHolder(R.drawable.placeholder_retos_desact);
                img.set(config);
            }
        } else {
            img.setImageResource(R.drawable.placeholder_retos_desact);
        }
        String subtype = null;
        // An item subtype of exactly "Gallery" is used as is. Any other item subtype, including
        // null, sends the code to read "subtype" from the extra_data JSON instead.
        if (item.getSubtype() != null && item.getSubtype().equals("Gallery")) {
            subtype = item.getSubtype();
        } else {
            try {
                JSONObject extra_data = new JSONObject(item.getExtra_data());
                // getString throws when the key is missing, and so does invalid JSON. Either way
                // subtype stays null, which leads to the plain folder icon below.
                subtype = extra_data.getString("subtype");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (subtype != null) {
            // This test reads the item's own subtype, not the resolved one, and runs first, so it
            // wins over the others. For example, item subtype "randomContainer" with extra_data
            // {"subtype":"programs"} gets the games icon. It is reached only when the extra_data
            // lookup above gave a non-null subtype.
            if (item.getSubtype() != null && item.getSubtype().contains("randomContainer")) {
                img_type.setImageResource(R.drawable.ic_games);
            } else if (subtype.contains("programs")) {
                img_type.setImageResource(R.drawable.ic_programs);
            } else if (subtype.contains("Gallery")) {
                img_type.setImageResource(R.drawable.icono_fotogaleria);
            } else {
                img_type.setImageResource(R.drawable.icono_grid_carpeta);
            }
        } else {
            img_type.setImageResource(R.drawable.icono_grid_carpeta);
        }

        // The id is stored under the grid's own tag key, separate from the list adapter's key.
        convertView.setTag(AdapterGeneralGrid.TAG_GRID.FOLDER.getValue(), tag);
        return convertView;

    }
}
