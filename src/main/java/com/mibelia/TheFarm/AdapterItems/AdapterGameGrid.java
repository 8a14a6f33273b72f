/*
 * Binds one game item to a grid cell. It reuses or inflates item_grid, sets the name, image and a
 * games type badge, and then picks the overlay text and icon from the item's user state. Unlike
 * the list row, it keeps no timer. For state 2, the lock phase comes from
 * Utils.calcularEstadoDeBloqueo rather than from a countdown. AdapterGeneralGrid creates a new
 * instance for each getView call, so the it field only holds the item of the call in progress.
 */
package com.mibelia.TheFarm.AdapterItems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelia.TheFarm.R;
import com.mibelia.TheFarm.Utilities.Utils;
import com.mibelia.imagesdk.toolbox.ImageConfig;
import com.mibelia.imagesdk.toolbox.ImageMibelia;

import mibelia.com.clonesdk.Interfaces.InterfaceAdapterItem;
import mibelia.com.clonesdk.Models.Item;
import mibelia.com.clonesdk.Models.ItemGame;
import mibelia.com.clonesdk.Models.ViewHolder;

public class AdapterGameGrid implements InterfaceAdapterItem {
    /**
     * Set in returnView before actualizaEstadoItem runs, which reads it.
     */
    private ItemGame it;

    public AdapterGameGrid() {
    }

    @Override
    public View returnView(View convertView, Item item, LayoutInflater inflater, Context context, ViewGroup parent) {

        String tag = item.getId();
        // A cell is recycled only if the id stored under the grid GAME key matches this item's id;
        // otherwise item_grid is inflated anew.
        if (convertView == null || convertView.getTag(AdapterGeneralGrid.TAG_GRID.GAME.getValue()) == null
                || !convertView.getTag(AdapterGeneralGrid.TAG_GRID.GAME.getValue()).equals(tag)) {

            convertView = inflater.inflate(R.layout.item_grid, null);
        }

        TextView txt = (TextView) ViewHolder.get(convertView, R.id.txt_item);
        ImageMibelia img = (ImageMibelia) ViewHolder.get(convertView, R.id.img_item);
        ImageMibelia img_type = (ImageMibelia) ViewHolder.get(convertView, R.id.img_type);

        it = (ItemGame) item;

        txt.setText(it.getName());

        // A null or empty image string shows the placeholder drawable. Any other string loads
        // remotely, with the same drawable as its placeholder.
        if (it.getImage() != null) {

            if (it.getImage().equals("")) {
                img.setImageResource(R.drawable.placeholder_retos_desact);
            } else {
                ImageConfig imageConfig = new ImageConfig(it.getImage());
                imageConfig.setPlaceHolder(R.drawable.placeholder_retos_desact);
                img.set(imageConfig);
            }

        } else {
            img.setImageResource(R.drawable.placeholder_retos_desact);
        }

        img_type.setImageResource(R.drawable.ic_games);

        actualizaEstadoItem(convertView, context);

        // Records the id after binding, so a later call can tell whether this cell already shows
        // the same item.
        convertView.setTag(AdapterGeneralGrid.TAG_GRID.GAME.getValue(), tag);
        return convertView;
    }

    private void actualizaEstadoItem(View convertView, Context context) {

        RelativeLayout ll_bloqueo_prueba = (RelativeLayout) ViewHolder.get(convertView, R.id.ll_prueba_bloqueada);
        ImageMibelia icono = (ImageMibelia) ViewHolder.get(convertView, R.id.icono_prueba_bloqueada);
        ImageView corazon = (ImageView) ViewHolder.get(convertView, R.id.corazon);
        TextView vida_x = (TextView) ViewHolder.get(convertView, R.id.intentos_x);
        TextView intentos = (TextView) ViewHolder.get(convertView, R.id.intentos);
        LinearLayout ll_intentos = (LinearLayout) ViewHolder.get(convertView, R.id.ll_intentos);
        TextView texto_prueba_bloqueada_puntos = (TextView) ViewHolder.get(convertView, R.id.texto_prueba_bloqueada_puntos);
        TextView texto_prueba_bloqueada = (TextView) ViewHolder.get(convertView, R.id.texto_prueba_bloqueada);
        LinearLayout ll_texto = (LinearLayout) ViewHolder.get(convertView, R.id.ll_texto);

        // These defaults reset a possibly recycled cell: the overlay is shown, the text block is
        // hidden, and the points line and attempts row are hidden.
        ll_bloqueo_prueba.setVisibility(View.VISIBLE);
        ll_texto.setVisibility(View.GONE);
        texto_prueba_bloqueada_puntos.setVisibility(View.GONE);
        icono.setVisibility(View.VISIBLE);
        ll_intentos.setVisibility(View.GONE);

        // State 0 swaps the overlay for the text block, and adds the lives row when the item uses
        // attempts and has more than zero left.
        if (it.getEstado_usuario() == 0) {

            ll_bloqueo_prueba.setVisibility(View.GONE);
            ll_texto.setVisibility(View.VISIBLE);

            if (it.getHave_intentos() && it.getIntentos() > 0) {
                ll_intentos.setVisibility(View.VISIBLE);
                intentos.setVisibility(View.VISIBLE);
                vida_x.setVisibility(View.VISIBLE);
                corazon.setVisibility(View.VISIBLE);
                corazon.setImageDrawable(context.getResources().getDrawable(R.drawable.vida));
                intentos.setText("" + it.getIntentos());
            }
        } else if (it.getEstado_usuario() == 1) {

            // In state 1, a positive score shows as "+N pts" (for example "+15 pts"); otherwise
            // the line is hidden.
            texto_prueba_bloqueada_puntos.setVisibility(View.VISIBLE);

            if (it.getPoints() > 0) {
                texto_prueba_bloqueada_puntos.setVisibility(View.VISIBLE);
                texto_prueba_bloqueada_puntos.setText("+" + it.getPoints() + " pts");
            } else {
                texto_prueba_bloqueada_puntos.setVisibility(View.GONE);
            }

            texto_prueba_bloqueada.setText(context.getResources().getString(R.string.prueba_superada));
            icono.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_superada));
        } else if (it.getEstado_usuario() == 2) {

            // For state 2 the result of calcularEstadoDeBloqueo is checked for 0 and 2, and any
            // other value is shown as prueba_caducada.
            int estado = Utils.calcularEstadoDeBloqueo(it);

            if (estado == 0) {

                // With result 0 and attempts remaining, the cell shows as open with its lives
                // count. With zero attempts left it shows the prueba_no_superada overlay. Without
                // the attempts flag, the cell keeps the defaults set above.
                if (it.getHave_intentos()) {
                    if (it.getIntentos() > 0) {

                        ll_bloqueo_prueba.setVisibility(View.GONE);
                        ll_texto.setVisibility(View.VISIBLE);

                        ll_intentos.setVisibility(View.VISIBLE);
                        intentos.setVisibility(View.VISIBLE);
                        vida_x.setVisibility(View.VISIBLE);
                        corazon.setVisibility(View.VISIBLE);
                        corazon.setImageDrawable(context.getResources().getDrawable(R.drawable.vida));
                        intentos.setText("" + it.getIntentos());
                    } else {

                        texto_prueba_bloqueada.setText(context.getResources().getString(R.string.prueba_no_superada));
                        icono.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_no_superada));
                    }
                }

            } else if (estado == 2) {

                texto_prueba_bloqueada.setText(context.getResources().getString(R.string.prueba_no_dispon));
                icono.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_bloqueada));
            } else {

                texto_prueba_bloqueada.setText(context.getResources().getString(R.string.prueba_caducada));
                icono.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_bloqueada));
            }
        } else if (it.getEstado_usuario() == 3) {

            texto_prueba_bloqueada.setText(context.getResources().getString(R.string.prueba_no_superada));
            icono.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_no_superada));
        } else if (it.getEstado_usuario() == 6) {

            texto_prueba_bloqueada.setText(context.getResources().getString(R.string.prueba_esperando));
            icono.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_esperando));
        } else {

            texto_prueba_bloqueada.setText(context.getResources().getString(R.string.prueba_no_dispon));
            icono.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_bloqueada));
        }
    }
}
