/*
 * Binds one grid cell to the item_grid layout. It picks or inflates the cell view, fills in the
 * name, picture and a fixed games type icon, then sets the lock banner, tries counter and points
 * text from the item's user state. returnView stores the cast item in the field it and then calls
 * actualizaEstadoItem, which reads that field, so the two must run in that order on the same
 * instance. The item's id is saved as the cell's POLL tag last, for the reuse check on the next
 * call.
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

public class AdapterPollGrid implements InterfaceAdapterItem {

    /**
     * Holds the item being bound. returnView writes it and actualizaEstadoItem reads it, so it is
     * state of the adapter instance rather than of any one cell.
     */
    private ItemGame it;


    @Override
    public View returnView(View convertView, Item i, LayoutInflater inflater, final Context context, ViewGroup parent) {

        String tag =i.getId();
        // A recycled view is kept only if its POLL tag equals this item's id; a view with no tag
        // or with another id is replaced by a fresh inflate. For example, a cell tagged "42" that
        // is asked to show item "43" is re-inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_grid, null);
        } else {
            if(convertView.getTag(AdapterGeneralGrid.TAG_GRID.POLL.getValue())!=null){
                if(!convertView.getTag(AdapterGeneralGrid.TAG_GRID.POLL.getValue()).equals(tag)){
                    convertView = inflater.inflate(R.layout.item_grid, null);
                }
            }else{
                convertView = inflater.inflate(R.layout.item_grid, null);
            }
        }

        TextView txt =(TextView) ViewHolder.get(convertView,R.id.txt_item);
        ImageMibelia img = (ImageMibelia) ViewHolder.get(convertView,R.id.img_item);
        ImageMibelia img_type = (ImageMibelia) ViewHolder.get(convertView,R.id.img_type);

        // The cast requires the item to be an ItemGame; any other Item subclass throws
        // ClassCastException here.
        it=(ItemGame) i;
        txt.setText(it.getName());

        // There are three image cases. A null image sets the placeholder resource directly, an
        // empty string builds a config with only the placeholder, and any other value is also set
        // as the config's URL.
        if(it.getImage()!=null) {
            ImageConfig imageConfig = new ImageConfig("");
            imageConfig.setPlaceHolder(R.drawable.placeholder_retos_desact);
            if (!i.getImage().equals("")) {
                imageConfig.setUrl(i.getImage());
            }
            img.set(imageConfig);

        }else{
            img.setImageResource(R.drawable.placeholder_retos_desact);
        }
        img_type.setImageResource(R.drawable.ic_games);

        //Actualiza el estado del item.
        actualizaEstadoItem(convertView, context);
        // Tagging after all binding means the next reuse check compares against the item just
        // shown.
        convertView.setTag(AdapterGeneralGrid.TAG_GRID.POLL.getValue(), tag);
        return convertView;
    }

    /**
     * Every state widget is first reset to a default (banner shown, text block, points and tries
     * hidden, icon shown) because a reused cell keeps whatever the previous item left. Each branch
     * below then changes only what differs for its state.
     */
    private void actualizaEstadoItem(View convertView, Context context) {

        RelativeLayout ll_bloqueo_prueba = (RelativeLayout) ViewHolder.get(convertView,R.id.ll_prueba_bloqueada);
        ImageMibelia icono = (ImageMibelia) ViewHolder.get(convertView,R.id.icono_prueba_bloqueada);
        ImageView corazon =(ImageView) ViewHolder.get(convertView,R.id.corazon);
        TextView vida_x=(TextView) ViewHolder.get(convertView,R.id.intentos_x);
        TextView intentos =(TextView) ViewHolder.get(convertView,R.id.intentos);
        LinearLayout ll_intentos=(LinearLayout) ViewHolder.get(convertView,R.id.ll_intentos);



        //Se muestran las puntos superadas en caso de que el usuario haya superado el reto
        TextView texto_prueba_bloqueada_puntos= (TextView) ViewHolder.get(convertView,R.id.texto_prueba_bloqueada_puntos);
        TextView texto_prueba_bloqueada = (TextView) ViewHolder.get(convertView,R.id.texto_prueba_bloqueada);
        LinearLayout ll_texto = (LinearLayout) ViewHolder.get(convertView,R.id.ll_texto);

        ll_bloqueo_prueba.setVisibility(View.VISIBLE);
        ll_texto.setVisibility(View.GONE);

        texto_prueba_bloqueada_puntos.setVisibility(View.GONE);
        icono.setVisibility(View.VISIBLE);
        ll_intentos.setVisibility(View.GONE);

        //Cuando se muestra la barrera de bloqueo debe ir el indicador de que la prueba ha sido bloqueada.
        if (it.getEstado_usuario() == 0) {
            ll_bloqueo_prueba.setVisibility(View.GONE);
            ll_texto.setVisibility(View.VISIBLE);
            if(it.getHave_intentos()){

                if(it.getIntentos()>0) {

                    ll_intentos.setVisibility(View.VISIBLE);
                    intentos.setVisibility(View.VISIBLE);
                    vida_x.setVisibility(View.VISIBLE);
                    corazon.setVisibility(View.VISIBLE);
                    corazon.setImageDrawable(context.getResources().getDrawable(R.drawable.vida));
                    intentos.setText(""+it.getIntentos());
                }
            }
        } else if (it.getEstado_usuario() == 1) {
            //Icono de superada
            //Texto de puntos superados
            texto_prueba_bloqueada_puntos.setVisibility(View.VISIBLE);
            // Points show as "+20 pts" for 20; zero or negative points keep the text hidden.
            if (it.getPoints() >0) {
                texto_prueba_bloqueada_puntos.setVisibility(View.VISIBLE);
                texto_prueba_bloqueada_puntos.setText("+" + it.getPoints()+" pts");
            }else {
                texto_prueba_bloqueada_puntos.setVisibility(View.GONE);
            }
            //Texto
            texto_prueba_bloqueada.setText(context.getResources().getString(R.string.prueba_superada));
            icono.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_superada));
        } else if (it.getEstado_usuario() == 2) {

            //Validar el estado de bloqueo.
            int estado = Utils.calcularEstadoDeBloqueo(it);

            // The lock state comes from Utils.calcularEstadoDeBloqueo: 0 leaves the item open to
            // play, 2 shows not available, and every other value is treated as expired.
            switch (estado){

                case 0: //El reto se puede intentar.
                    //Muestra el icono de vida disponible
                    if(it.getHave_intentos()){
                        // With tries left, the banner gives way to the text block and the
                        // remaining count; with none, the banner stays and says not passed.
                        if(it.getIntentos()>0) {
                            //Se oculta el mensaje.
                            ll_bloqueo_prueba.setVisibility(View.GONE);
                            ll_texto.setVisibility(View.VISIBLE);

                            ll_intentos.setVisibility(View.VISIBLE);
                            intentos.setVisibility(View.VISIBLE);
                            vida_x.setVisibility(View.VISIBLE);
                            corazon.setVisibility(View.VISIBLE);
                            corazon.setImageDrawable(context.getResources().getDrawable(R.drawable.vida));
                            intentos.setText(""+it.getIntentos());
                        }//Sin intentos significa no superada.
                        else{
                            texto_prueba_bloqueada.setText(context.getResources().getString(R.string.prueba_no_superada));
                            icono.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_no_superada));
                        }
                    }

                    break;
                case 2: //No disponible
                    texto_prueba_bloqueada.setText(context.getResources().getString(R.string.prueba_no_dispon));
                    icono.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_bloqueada));
                    break;
                default:  //Caducado
                    texto_prueba_bloqueada.setText(context.getResources().getString(R.string.prueba_caducada));
                    icono.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_bloqueada));
                    break;
            }
        } else if (it.getEstado_usuario() == 3) {
            //Icono de suspendido
            //Texto
            texto_prueba_bloqueada.setText(context.getResources().getString(R.string.prueba_no_superada));
            icono.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_no_superada));
        }else if(it.getEstado_usuario()== 6){
            //Icono de esperando
            //Texto
            texto_prueba_bloqueada.setText(context.getResources().getString(R.string.prueba_esperando));
            icono.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_esperando));
        } else {
            //Icono de perdida desactivada
            //Texto
            //No se muestran los intentos.
            texto_prueba_bloqueada.setText(context.getResources().getString(R.string.prueba_no_dispon));
            // Any state not matched above, such as 4 or 5, falls through to this not available
            // text and icon, with the banner still visible from the reset.
            icono.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_bloqueada));
        }

    }

}
