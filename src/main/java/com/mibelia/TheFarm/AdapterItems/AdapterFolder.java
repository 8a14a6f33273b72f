/*
 * Builds the list-row view for a folder item by picking one of five row layouts from the item's
 * template string and filling it with the name, description, image and template-specific extras; a
 * null template is drawn like "programs". The one method, returnView, takes a possibly recycled
 * view and keeps it only when its FOLDER tag already holds this item's id. Otherwise it inflates a
 * fresh layout. After filling the row it writes the id back into that tag, so the next call can
 * decide whether to reuse the view. The item must be an ItemFolder, because it is cast without a
 * check.
 */
package com.mibelia.TheFarm.AdapterItems;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibelia.TheFarm.R;
import com.mibelia.imagesdk.toolbox.ImageConfig;
import com.mibelia.imagesdk.toolbox.ImageMibelia;
import com.wnafee.vector.compat.VectorDrawable;

import mibelia.com.clonesdk.Interfaces.InterfaceAdapterItem;
import mibelia.com.clonesdk.Models.Item;
import mibelia.com.clonesdk.Models.ItemFolder;
import mibelia.com.clonesdk.Models.ViewHolder;

import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdapterFolder implements InterfaceAdapterItem {
    /**
     * Returns the filled row. A non-null template other than the five handled values matches no
     * branch, so convertView comes back exactly as it was passed in, which may be null.
     */
    public View returnView(View convertView, Item item, LayoutInflater inflater, Context context, ViewGroup parent) {
        String tag = item.getId();
        ItemFolder it = (ItemFolder) item;
        // The image config is built once, before the template switch, and every layout uses it,
        // with the same placeholder drawable set on it.
        ImageConfig config_folder = new ImageConfig(it.getImage());
        config_folder.setPlaceHolder(R.drawable.placeholder_retos_desact);
        String template = item.getTemplate();
        TextView nombre;
        TextView desc;
        TextView tags;
        ImageMibelia img;
        String tags_array_s;
        ImageMibelia imgStar;
        String descri;
        if (template != null) {
            if (template.equals("programs") || template.equals("favoritos") || template.equals("alarms")) {
                VectorDrawable drawable;
                // Every branch repeats this reuse rule. A view that is untagged, or tagged with
                // another item's id, is replaced by a newly inflated layout. This keeps a row
                // built for a different item, and possibly a different layout, from being looked
                // up for view ids it may not have.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_folder_programa_row, null);
                } else {
                    if (convertView.getTag(AdapterGeneral.TAG.FOLDER.getValue()) != null) {
                        if (!convertView.getTag(AdapterGeneral.TAG.FOLDER.getValue()).equals(tag)) {
                            convertView = inflater.inflate(R.layout.item_folder_programa_row, null);
                        }
                    } else {
                        convertView = inflater.inflate(R.layout.item_folder_programa_row, null);
                    }
                }
                nombre = (TextView) ViewHolder.get(convertView, R.id.name_item);
                tags = (TextView) ViewHolder.get(convertView, R.id.tags_item);
                desc = (TextView) ViewHolder.get(convertView, R.id.desc_item);
                img = (ImageMibelia) ViewHolder.get(convertView, R.id.img_item);
                imgStar = (ImageMibelia) ViewHolder.get(convertView, R.id.favorite_alarm);
                img.set(config_folder);
                // Same layout, three looks: "programs" hides the corner icon, "favoritos" shows a
                // star tinted with the favorite color, and "alarms" shows an alarm icon tinted
                // with the alarm color.
                if (template.equals("programs")) {
                    imgStar.setVisibility(View.GONE);
                } else {
                    int color;
                    imgStar.setVisibility(View.VISIBLE);
                    if (template.equals("favoritos")) {
                        color = context.getResources().getColor(R.color.favorito_on);
                        drawable = VectorDrawable.getDrawable(context, R.drawable.ic_star);
                        // MULTIPLY multiplies the vector's pixels by the color, so the shape takes
                        // on that tint.
                        drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                        imgStar.setImageDrawable(drawable);
                    } else {
                        color = context.getResources().getColor(R.color.vector_alarm);
                        drawable = VectorDrawable.getDrawable(context, R.drawable.ic_alarm);
                        drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                        imgStar.setImageDrawable(drawable);
                    }
                }
                try {
                    tags_array_s = it.getTags();
                    // The tags come as a JSON array string. If that string does not parse, the
                    // catch skips the clearing below and the tag text keeps whatever the row
                    // already showed.
                    JSONArray tags_array = new JSONArray(tags_array_s);
                    tags.setText("");
                    // Each entry is appended followed by " , ", so ["a","b"] becomes "a , b , ",
                    // with a trailing separator after the last tag.
                    for (int i = 0; i < tags_array.length(); i++) {
                        tags.setText(tags.getText() + "" + tags_array.get(i) + " , ");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                nombre.setText(it.getName());
                descri = it.getDescription();
                // A null description leaves the previous text in place. Html.fromHtml turns the
                // description's HTML markup into styled text.
                if (descri != null) {
                    desc.setText(Html.fromHtml(descri));
                }
                // The tag is written last, after the row is fully filled, so a later call with the
                // same id can reuse this view as it stands.
                convertView.setTag(AdapterGeneral.TAG.FOLDER.getValue(), tag);
            } else if (template.equals("schedule")) {
                TextView hora;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_folder_guide_row, null);
                } else {
                    if (convertView.getTag(AdapterGeneral.TAG.FOLDER.getValue()) != null) {
                        if (!convertView.getTag(AdapterGeneral.TAG.FOLDER.getValue()).equals(tag)) {
                            convertView = inflater.inflate(R.layout.item_folder_guide_row, null);
                        }
                    } else {
                        convertView = inflater.inflate(R.layout.item_folder_guide_row, null);
                    }
                }
                nombre = (TextView) ViewHolder.get(convertView, R.id.name_item);
                hora = (TextView) ViewHolder.get(convertView, R.id.hora_item);
                img = (ImageMibelia) ViewHolder.get(convertView, R.id.img_item);
                nombre.setText(it.getName());
                try {
                    // The "hour" value from the extra_data JSON is shown exactly as stored. Bad
                    // JSON or a missing key throws inside the try, and the hour text is left
                    // unchanged.
                    hora.setText(new JSONObject(item.getExtra_data()).getString("hour"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                img.set(config_folder);
                convertView.setTag(AdapterGeneral.TAG.FOLDER.getValue(), tag);
            } else if (template.equals("notices")) {
                TextView hora;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_folder_notice_row, null);
                } else {
                    if (convertView.getTag(AdapterGeneral.TAG.FOLDER.getValue()) != null) {
                        if (!convertView.getTag(AdapterGeneral.TAG.FOLDER.getValue()).equals(tag)) {
                            convertView = inflater.inflate(R.layout.item_folder_notice_row, null);
                        }
                    } else {
                        convertView = inflater.inflate(R.layout.item_folder_notice_row, null);
                    }
                }
                nombre = (TextView) ViewHolder.get(convertView, R.id.name_item);
                desc = (TextView) ViewHolder.get(convertView, R.id.desc_item);
                hora = (TextView) ViewHolder.get(convertView, R.id.hora_item);
                img = (ImageMibelia) ViewHolder.get(convertView, R.id.img_item);
                nombre.setText(it.getName());
                descri = it.getDescription();
                if (descri != null) {
                    desc.setText(Html.fromHtml(descri));
                }
                try {
                    // The stored "hour" must match yyyyMMddHH:mm. It is reparsed and shown as
                    // dd/MM/yyyy, which drops the time of day. A value in any other shape makes
                    // parse throw, and the field keeps its old text.
                    SimpleDateFormat hourFormat = new SimpleDateFormat("yyyyMMddHH:mm");
                    SimpleDateFormat dayFormat = new SimpleDateFormat("dd/MM/yyyy");
                    hora.setText(dayFormat.format(hourFormat.parse(new JSONObject(item.getExtra_data()).getString("hour"))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                img.set(config_folder);
                convertView.setTag(AdapterGeneral.TAG.FOLDER.getValue(), tag);
            } else if (template.equals("competitor")) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_competitor, null);
                } else {
                    if (convertView.getTag(AdapterGeneral.TAG.FOLDER.getValue()) != null) {
                        if (!convertView.getTag(AdapterGeneral.TAG.FOLDER.getValue()).equals(tag)) {
                            convertView = inflater.inflate(R.layout.item_competitor, null);
                        }
                    } else {
                        convertView = inflater.inflate(R.layout.item_competitor, null);
                    }
                }
                // The competitor layout uses its own view ids and has no tags or hour field, only
                // name, description and image.
                nombre = (TextView) ViewHolder.get(convertView, R.id.name_competitor);
                desc = (TextView) ViewHolder.get(convertView, R.id.desc_competitor);
                img = (ImageMibelia) ViewHolder.get(convertView, R.id.image_competitor);
                nombre.setText(it.getName());
                descri = it.getDescription();
                if (descri != null) {
                    desc.setText(Html.fromHtml(descri));
                }
                img.set(config_folder);
                convertView.setTag(AdapterGeneral.TAG.FOLDER.getValue(), tag);
            } else if (template.equals("video")) {
                ImageMibelia icon;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_video, null);
                } else {
                    if (convertView.getTag(AdapterGeneral.TAG.FOLDER.getValue()) != null) {
                        if (!convertView.getTag(AdapterGeneral.TAG.FOLDER.getValue()).equals(tag)) {
                            convertView = inflater.inflate(R.layout.item_video, null);
                        }
                    } else {
                        convertView = inflater.inflate(R.layout.item_video, null);
                    }
                }
                nombre = (TextView) ViewHolder.get(convertView, R.id.title_video);
                img = (ImageMibelia) ViewHolder.get(convertView, R.id.img_video);
                icon = (ImageMibelia) ViewHolder.get(convertView, R.id.icon);
                // The star is set here without a color filter, unlike the favorites row, so it
                // shows in the drawable's own colors.
                icon.setImageDrawable(VectorDrawable.getDrawable(context, R.drawable.ic_star));
                img.set(config_folder);
                nombre.setText(it.getName());
                convertView.setTag(AdapterGeneral.TAG.FOLDER.getValue(), tag);
            }
        } else {
            // With no template the row uses the same layout and filling as "programs", including
            // the hidden corner icon.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_folder_programa_row, null);
            } else {
                if (convertView.getTag(AdapterGeneral.TAG.FOLDER.getValue()) != null) {
                    if (!convertView.getTag(AdapterGeneral.TAG.FOLDER.getValue()).equals(tag)) {
                        convertView = inflater.inflate(R.layout.item_folder_programa_row, null);
                    }
                } else {
                    convertView = inflater.inflate(R.layout.item_folder_programa_row, null);
                }
            }
            nombre = (TextView) ViewHolder.get(convertView, R.id.name_item);
            tags = (TextView) ViewHolder.get(convertView, R.id.tags_item);
            desc = (TextView) ViewHolder.get(convertView, R.id.desc_item);
            img = (ImageMibelia) ViewHolder.get(convertView, R.id.img_item);
            imgStar = (ImageMibelia) ViewHolder.get(convertView, R.id.favorite_alarm);
            img.set(config_folder);
            imgStar.setVisibility(View.GONE);
            try {
                tags_array_s = it.getTags();
                JSONArray tags_array = new JSONArray(tags_array_s);
                tags.setText("");
                for (int i = 0; i < tags_array.length(); i++) {
                    tags.setText(tags.getText() + "" + tags_array.get(i) + " , ");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            nombre.setText(it.getName());
            descri = it.getDescription();
            if (descri != null) {
                desc.setText(Html.fromHtml(descri));
            }
            convertView.setTag(AdapterGeneral.TAG.FOLDER.getValue(), tag);
        }
        return convertView;
    }
}
