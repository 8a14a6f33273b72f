/*
 * Builds the list row for a text item, choosing between two layouts. When the item has a template
 * it uses the detail layout with tappable links in the body; otherwise it uses the plain text
 * layout. Both branches follow the same steps: reuse or inflate the row, write the tags parsed
 * from a JSON array, then set the name and the HTML-rendered text. Last, the item id is stored
 * under the TEXT tag key, so the next call can decide whether the row can be reused.
 */
package com.mibelia.TheFarm.AdapterItems;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibelia.TheFarm.R;

import mibelia.com.clonesdk.Interfaces.InterfaceAdapterItem;
import mibelia.com.clonesdk.Models.Item;
import mibelia.com.clonesdk.Models.ItemText;
import mibelia.com.clonesdk.Models.ViewHolder;

import org.json.JSONArray;

public class AdapterText implements InterfaceAdapterItem {

    @Override
    public View returnView(View convertView, Item item, LayoutInflater inflater, Context c, ViewGroup viewGroup) {
        String tag = item.getId();
        final ItemText it = (ItemText) item;
        if (it.getTemplate() != null) {
            // A recycled row is kept only when the id stored under the TEXT key equals this item's
            // id. A null row, a row without that tag, or a row holding another id gets a freshly
            // inflated detail layout.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_text_detail, null);
            } else {
                if (convertView.getTag(AdapterGeneral.TAG.TEXT.getValue()) != null) {
                    if (!convertView.getTag(AdapterGeneral.TAG.TEXT.getValue()).equals(tag)) {
                        convertView = inflater.inflate(R.layout.item_text_detail, null);
                    }
                } else {
                    convertView = inflater.inflate(R.layout.item_text_detail, null);
                }
            }
            try {
                TextView tags = (TextView) ViewHolder.get(convertView, R.id.tags);
                String tags_array_s = it.getTags();
                JSONArray tags_array = new JSONArray(tags_array_s);
                tags.setText("");
                for (int i = 0; i < tags_array.length(); i++) {
                    // Each element is appended followed by the separator, so the array ["a","b"]
                    // gives "a , b , ".
                    tags.setText(tags.getText() + "" + tags_array.get(i) + " , ");
                }
            } catch (Exception e) {

            }
            TextView titulo = (TextView) ViewHolder.get(convertView, R.id.titulo);
            titulo.setText(it.getName());
            TextView desc = (TextView) ViewHolder.get(convertView, R.id.desc);
            // LinkMovementMethod lets links in the HTML body respond to taps; the plain layout
            // branch below does not set it.
            desc.setMovementMethod(LinkMovementMethod.getInstance());
            Spanned str = Html.fromHtml(it.getText());
            desc.setText(str);
            convertView.setTag(AdapterGeneral.TAG.TEXT.getValue(), tag);
        } else {
            // Same reuse rule as the template branch, but inflating the plain text layout.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_text, null);
            } else {
                if (convertView.getTag(AdapterGeneral.TAG.TEXT.getValue()) != null) {
                    if (!convertView.getTag(AdapterGeneral.TAG.TEXT.getValue()).equals(tag)) {
                        convertView = inflater.inflate(R.layout.item_text, null);
                    }
                } else {
                    convertView = inflater.inflate(R.layout.item_text, null);
                }
            }
            TextView tags = (TextView) ViewHolder.get(convertView, R.id.tags);
            // Cleared before parsing, so that when the tags string is not a valid JSON array the
            // reused row shows no tags instead of those of its previous item.
            tags.setText("");
            try {

                String tags_array_s = it.getTags();
                JSONArray tags_array = new JSONArray(tags_array_s);
                tags.setText("");
                for (int i = 0; i < tags_array.length(); i++) {
                    tags.setText(tags.getText() + "" + tags_array.get(i) + " , ");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            TextView name = (TextView) ViewHolder.get(convertView, R.id.name);
            name.setText(it.getName());
            TextView desc = (TextView) ViewHolder.get(convertView, R.id.desc);
            String descri = it.getText();
            Spanned str = Html.fromHtml(descri);
            desc.setText(str);
            convertView.setTag(AdapterGeneral.TAG.TEXT.getValue(), tag);
        }

        return convertView;
    }

}
