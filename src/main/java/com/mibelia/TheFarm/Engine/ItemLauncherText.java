/*
 * Shows a text item's HTML content in a MaterialDialog titled with the item name, using
 * caption-coloured text and an OK button. Items whose template is "detail" show nothing.
 */
package com.mibelia.TheFarm.Engine;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mibelia.TheFarm.R;

import mibelia.com.clonesdk.Models.Item;
import mibelia.com.clonesdk.Models.ItemText;

public class ItemLauncherText extends ItemLauncher {
    @Override
    public void launchItem(Context cont, Item item) {
        // Items that are not ItemText throw a ClassCastException here, before the template is
        // read.
        ItemText it = (ItemText) item;
        String template = item.getTemplate();
        // A null template is treated like any non-detail template and shows the same dialog.
        if (template != null){

            if (template.equals("detail")){

            }else{
                // Html.fromHtml turns the markup into styled text, so tags render instead of
                // showing literally.
                Spanned str = Html.fromHtml(it.getText());
                new MaterialDialog.Builder(cont)
                        .title(it.getName())
                        .contentColor(cont.getResources().getColor(R.color.caption))
                        .content(str)
                        .positiveText(R.string.ok)
                        .show();
            }
        }else{
            Spanned str = Html.fromHtml(it.getText());
            new MaterialDialog.Builder(cont)
                    .title(it.getName())
                    .contentColor(cont.getResources().getColor(R.color.caption))
                    .content(str)
                    .positiveText(R.string.ok)
                    .show();
        }

    }
}
