/*
 * Builds one marketplace row for a good, showing its image, name, description and a price in
 * points. A recycled view is kept only when the id stored under the GOOD tag key equals this
 * item's id; any other view is dropped and the row layout is inflated again. The id is written
 * back as the last step so the next call can match the row.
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
import mibelia.com.clonesdk.Models.ItemGood;
import mibelia.com.clonesdk.Models.ViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdapterGood implements InterfaceAdapterItem {
    @Override
    public View returnView(View convertView, Item item, LayoutInflater inflater, Context context, ViewGroup parent) {
        String tag = item.getId();
        final ItemGood it = (ItemGood) item;
        // For example, a view tagged "a" that is asked to show item "b" is replaced by a fresh
        // inflation, while "a" for "a" is refilled in place; a view with no id under this key is
        // never reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_marketplace_row, null);

        } else {

            if (convertView.getTag(AdapterGeneral.TAG.GOOD.getValue()) != null) {

                if (!convertView.getTag(AdapterGeneral.TAG.GOOD.getValue()).equals(tag)) {

                    convertView = inflater.inflate(R.layout.item_marketplace_row, null);

                }

            }else{

                convertView = inflater.inflate(R.layout.item_marketplace_row, null);
            }
        }

        TextView nombre = (TextView) ViewHolder.get(convertView,R.id.name_item);
        TextView price = (TextView) ViewHolder.get(convertView,R.id.price);
        TextView desc = (TextView) ViewHolder.get(convertView,R.id.desc_item);
        ImageMibelia img = (ImageMibelia) ViewHolder.get(convertView, R.id.img_item);


        ImageConfig imageConfig = new ImageConfig(it.getImage());
        imageConfig.setPlaceHolder(R.drawable.placeholder_retos_desact);
        img.set(imageConfig);

        nombre.setText(it.getName());
        desc.setText(it.getDescription());

            try {
                // The price string is parsed as a JSON array and only the first entry's integer
                // "value" is shown, so [{"value":50}] gives "50 " plus the points string; a parse
                // error, an empty array or a missing key is printed and leaves the price text as
                // it was.
                JSONArray array = new JSONArray(it.getPrice());
                JSONObject jsonObject = array.getJSONObject(0);
                price.setText(jsonObject.getInt("value") + " " + context.getResources().getString(R.string.puntos));

        } catch (Exception e) {
            e.printStackTrace();
        }


        convertView.setTag(AdapterGeneral.TAG.GOOD.getValue(), tag);
        return convertView;




    }
}
