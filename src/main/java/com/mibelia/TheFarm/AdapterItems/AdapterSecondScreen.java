/*
 * Binds a second-screen entry to the item_folder_program row. It reuses the recycled row only when
 * its SECONDSCREEN tag matches the item's id, then fills in the image, tag list, name and
 * description before tagging the row with that id.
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

import org.json.JSONArray;

public class AdapterSecondScreen implements InterfaceAdapterItem {


    @Override
    public View returnView(View convertView, Item i, LayoutInflater inflater, Context context, ViewGroup parent) {

        String tag =i.getId();
        ItemSecondScreen it = (ItemSecondScreen) i;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_folder_program, null);
        } else {
            if(convertView.getTag(AdapterGeneral.TAG.SECONDSCREEN.getValue())!=null){
                if(!convertView.getTag(AdapterGeneral.TAG.SECONDSCREEN.getValue()).equals(tag)){
                    convertView = inflater.inflate(R.layout.item_folder_program, null);
                }
            }else{
                convertView = inflater.inflate(R.layout.item_folder_program, null);
            }
        }

        TextView nombre =(TextView) ViewHolder.get(convertView,R.id.name_item);
        TextView tags =(TextView) ViewHolder.get(convertView,R.id.tags_item);
        TextView desc =(TextView) ViewHolder.get(convertView,R.id.desc_item);
        ImageMibelia img = (ImageMibelia) ViewHolder.get(convertView,R.id.img_item);

        // Unlike the grid variants, the image string is passed straight to ImageConfig with no
        // null or empty check, and the placeholder is set alongside it.
        ImageConfig imageConfig = new ImageConfig(it.getImage());
        imageConfig.setPlaceHolder(R.drawable.placeholder_retos_desact);
        img.set(imageConfig);

        // getTags is parsed as a JSON array and each entry is appended followed by " , ", so
        // ["news","quiz"] becomes "news , quiz , ". If parsing fails, the stack trace is printed
        // and the name and description are still set below.
        try {
            String tags_array_s = it.getTags();
            JSONArray tags_array = new JSONArray(tags_array_s);

            //Se vacia antes de volver a añadir las etiquetas en una vista reutilizada
            tags.setText("");
            for(int t=0;t<tags_array.length();t++){
                tags.setText(tags.getText()+""+tags_array.get(t)+" , ");
            }

        }catch(Exception ex){
            ex.printStackTrace();
        }
        nombre.setText(it.getName());
        desc.setText(it.getDescription());
        // The tag is set last so the next reuse check sees this item's id.
        convertView.setTag(AdapterGeneral.TAG.SECONDSCREEN.getValue(), tag);
        return convertView;
    }
}
