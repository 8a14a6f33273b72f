package com.mibelia.TheFarm.AdapterItems;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibelia.TheFarm.Customs.BCTimer;
import com.mibelia.TheFarm.R;
import com.mibelia.TheFarm.WebView;
import com.mibelia.imagesdk.toolbox.ImageConfig;
import com.mibelia.imagesdk.toolbox.ImageMibelia;

import mibelia.com.clonesdk.Interfaces.InterfaceAdapterItem;
import mibelia.com.clonesdk.Models.Item;
import mibelia.com.clonesdk.Models.ItemPoll;
import mibelia.com.clonesdk.Models.ViewHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Binds an ItemPoll into the item_poll row: title, points, image, results link and a status
 * barrier with an optional live lock countdown. The countdown callbacks read the fields below,
 * which hold whatever the latest bind set.
 */
public class AdapterPoll implements InterfaceAdapterItem {

    private TextView texto_prueba_bloqueada;
    private ImageView fondo_bloqueado_2;
    private TextView contador_temporal;
    private ItemPoll item;
    private ImageView icono;
    private BCTimer BCcountDown;
    private LinearLayout ll_bloqueo_prueba;


    @Override
    public View returnView(View convertView, Item i, LayoutInflater inflater, final Context context, ViewGroup parent) {

        final String tag =i.getId();
        // A recycled row's countdown stops here, whether the row is rebound or replaced below.
        if (convertView != null && convertView.getTag(R.id.txt_tiempo_banderola) != null) ((BCTimer) convertView.getTag(R.id.txt_tiempo_banderola)).stopChrono();
        // A recycled view is kept only when its POLL tag equals this item's id. A null view, an
        // untagged view or one tagged with another id is replaced by a fresh inflate.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_poll, null);
        }else{
            if(convertView.getTag(AdapterGeneral.TAG.POLL.getValue())!=null){
                if(!convertView.getTag(AdapterGeneral.TAG.POLL.getValue()).equals(tag)){
                    convertView = inflater.inflate(R.layout.item_poll, null);
                }
            }else{
                convertView = inflater.inflate(R.layout.item_poll, null);
            }
        }

        item=(ItemPoll) i;
        TextView tv =(TextView) ViewHolder.get(convertView,R.id.titulo_prueba);
        tv.setText(item.getName());

        TextView puntos = (TextView) ViewHolder.get(convertView,R.id.puntos_prueba);
        TextView puntos_prueba_txt=(TextView) ViewHolder.get(convertView,R.id.puntos_prueba_txt);
        // Zero points hides both the value and its label; otherwise the value shows, a positive
        // one with a plus sign, e.g. 15 → "+15".
        if(item.getPoints()!=0) {
            puntos.setText((item.getPoints() > 0 ? "+" : "") + item.getPoints());
            puntos_prueba_txt.setVisibility(View.VISIBLE);
        }else{
            puntos.setVisibility(View.GONE);
            puntos_prueba_txt.setVisibility(View.GONE);
        }

        ImageMibelia img = (ImageMibelia) ViewHolder.get(convertView,R.id.img_prueba);
        // A null image shows the placeholder resource directly. An empty string still goes through
        // ImageConfig but with no URL, so only the placeholder appears.
        if(item.getImage()!=null) {
            ImageConfig imageConfig = new ImageConfig("");
            imageConfig.setPlaceHolder(R.drawable.placeholder_retos_desact);
            if (!item.getImage().equals("")) {
                imageConfig.setUrl(item.getImage());
            }
            img.set(imageConfig);

        }else{
            img.setImageResource(R.drawable.placeholder_retos_desact);
        }

        LinearLayout ll_result = (LinearLayout) ViewHolder.get(convertView,R.id.ll_result);
        ll_result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the WebView activity with getUrl_results() under the "url" extra.
                context.startActivity(new Intent(context,WebView.class).putExtra("url",item.getUrl_results()));

            }
        });

        BCcountDown = new BCTimer();
        convertView.setTag(R.id.txt_tiempo_banderola, BCcountDown);
        //Actualiza el estado del item.
        actualizaEstadoItem(convertView,  context);
        // Tagged last, after every view is bound, so the next returnView can recognise this view
        // as already showing this item.
        convertView.setTag(AdapterGeneral.TAG.POLL.getValue(), tag);
        return convertView;
    }

    /**
     * Sets barrier, icon, text, points and lives from getEstado_usuario(): 0 open, 1 passed, 2 may
     * carry a time lock, 3 not passed, 6 waiting, any other value unavailable.
     */
    private void actualizaEstadoItem(View convertView, Context context) {

        ll_bloqueo_prueba = (LinearLayout) ViewHolder.get(convertView,R.id.ll_prueba_bloqueada);
        icono = (ImageView) ViewHolder.get(convertView,R.id.icono_prueba_bloqueada);
        ImageView corazon =(ImageView) ViewHolder.get(convertView,R.id.corazon);
        TextView vida_x=(TextView) ViewHolder.get(convertView,R.id.intentos_x);
        TextView intentos =(TextView) ViewHolder.get(convertView,R.id.intentos);
        LinearLayout ll_intentos=(LinearLayout) ViewHolder.get(convertView,R.id.ll_intentos);



        //Se muestran las puntos superadas en caso de que el usuario haya superado el reto
        TextView texto_prueba_bloqueada_puntos= (TextView) ViewHolder.get(convertView,R.id.texto_prueba_bloqueada_puntos);
        contador_temporal = (TextView) ViewHolder.get(convertView,R.id.txt_tiempo_banderola);
        texto_prueba_bloqueada = (TextView) ViewHolder.get(convertView,R.id.texto_prueba_bloqueada);

        // Reset to a known baseline first (no counter, barrier shown, no points, no lives),
        // because each branch below only changes what differs from it.
        contador_temporal.setVisibility(View.GONE);
        ll_bloqueo_prueba.setVisibility(View.VISIBLE);

        texto_prueba_bloqueada_puntos.setVisibility(View.GONE);
        icono.setVisibility(View.VISIBLE);
        ll_intentos.setVisibility(View.GONE);

        //Cuando se muestra la barrera de bloqueo debe ir el indicador de que la prueba ha sido bloqueada.
        if (item.getEstado_usuario() == 0) {
            ll_bloqueo_prueba.setVisibility(View.GONE);
            if(item.getHave_intentos()){

                // Lives appear only when the item tracks attempts and at least one is left; with 0
                // the lives row stays hidden.
                if(item.getIntentos()>0) {

                    ll_intentos.setVisibility(View.VISIBLE);
                    intentos.setVisibility(View.VISIBLE);
                    vida_x.setVisibility(View.VISIBLE);
                    corazon.setVisibility(View.VISIBLE);
                    corazon.setImageDrawable(context.getResources().getDrawable(R.drawable.vida));
                    intentos.setText(""+item.getIntentos());
                }
            }
            //Se oculta el contador cuando el estado del usuario es sin haber intentado general
        } else if (item.getEstado_usuario() == 1) {
            //Icono de superada
            //Texto de puntos superados
            texto_prueba_bloqueada_puntos.setVisibility(View.VISIBLE);
            // The points text shows only for a positive total, e.g. 20 → "+20 pts".
            if (item.getPoints() >0) {
                texto_prueba_bloqueada_puntos.setVisibility(View.VISIBLE);
                texto_prueba_bloqueada_puntos.setText("+" + item.getPoints()+" pts");
            }else {
                texto_prueba_bloqueada_puntos.setVisibility(View.GONE);
            }
            //Texto
            //Se oculta el contador cuando el estado del usuario es Superada
            texto_prueba_bloqueada.setText(context.getResources().getString(R.string.prueba_superada));
            icono.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_superada));
        } else if (item.getEstado_usuario() == 2) {
            //Muestra el icono de vida disponible
            if(item.getHave_intentos()){
                if(item.getIntentos()>0) {
                    ll_intentos.setVisibility(View.VISIBLE);
                    intentos.setVisibility(View.VISIBLE);
                    vida_x.setVisibility(View.VISIBLE);
                    corazon.setVisibility(View.VISIBLE);
                    corazon.setImageDrawable(context.getResources().getDrawable(R.drawable.vida));
                    intentos.setText(""+item.getIntentos());
                }
            }

            // Lock type 0 means no timed lock; any other value runs the countdown logic.
            if(item.getLock_type()!=0) {
                actualizaContadorBloqueo(convertView, context);
            }else{
                contador_temporal.setVisibility(View.GONE);
            }

        } else if (item.getEstado_usuario() == 3) {
            //Icono de suspendido
            //Texto
            texto_prueba_bloqueada.setText(context.getResources().getString(R.string.prueba_no_superada));
            icono.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_no_superada));
        }else if(item.getEstado_usuario()== 6){
            //Icono de esperando
            //Texto
            texto_prueba_bloqueada.setText(context.getResources().getString(R.string.prueba_esperando));
            icono.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_esperando));
        } else {
            //Icono de perdida desactivada
            //Texto
            //No se muestran los intentos.
            texto_prueba_bloqueada.setText(context.getResources().getString(R.string.prueba_no_dispon));
            icono.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_bloqueada));
        }


    }

    /**
     * Picks barrier and counter from where the current time falls against the lock window. The
     * start instant counts as inside the window and the end instant as after it.
     */
    private void actualizaContadorBloqueo(View convertView, Context context){


        // Default text and icon for the expired case; the branches below override or hide them.
        texto_prueba_bloqueada.setText(context.getResources().getString(R.string.prueba_caducada));
        icono.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_bloqueada));


        /**
         * Se muestra el contador de bloqueo/desbloqueo en la parte superior o inferior del Item
         * dependiendo si se puede intentar el reto o no.
         * Los retos pueden estar Bloqueados por tiempos o Desbloqueados por tiempos
         */
        contador_temporal.setVisibility(View.VISIBLE);


        long desde = 0;
        long hasta = 0;


        Calendar c = Calendar.getInstance();
        // Current time in whole seconds, the same unit as desde and hasta, so the comparisons
        // below line up.
        long myTime = c.getTimeInMillis() / 1000;

        // The trailing Z is a quoted literal, not a zone pattern, so the zone is set to GMT
        // explicitly; without it timestamps would be read in the device's local time.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("GMT-0"));



        // If the start date fails to parse, both bounds stay 0; if only the end fails, hasta stays
        // 0. Either way, once the current time is past desde, the final else branch is taken.
        try {
            Date date_start = format.parse(item.getLock_start_date());
            desde = date_start.getTime() / 1000;

            Date date_end = format.parse(item.getLock_end_date());
            hasta = date_end.getTime() / 1000;



        } catch (ParseException e) {
            e.printStackTrace();
        }


        //Caso1 : bloqueado durante.  Se muestra el contador en la barrera y sobre la barrera se muestra el texto "Bloqueada"

        if (item.getLock_type()==1) {



            //Si esta dentro del intervalo de bloqueo quedara en estado de bloqueo durante.
            // El contador inferior cuenta el tiempo que llevará completar el intervalo de bloqueo para poder intentarse.
            if (myTime < desde) {

                //1.- Muestra el contador inferior con base "desde"
                //2.- No muestra la barrera
                ll_bloqueo_prueba.setVisibility(View.GONE);
                contador_temporal.setVisibility(View.VISIBLE);
                // theme_primary marks a counter while the challenge can be attempted;
                // theme_accent_1 marks one while it is locked.
                contador_temporal.setBackgroundColor(context.getResources().getColor(R.color.theme_primary));

                // Seconds left until the window starts, passed on in milliseconds, e.g. 90 s →
                // 90000.
                long tiempo = (desde - myTime);
                contador(tiempo*1000,false,context,convertView);


            } else if (myTime >= desde && myTime < hasta) {

                //1.- Muestra el contador sobre la barrera, el mensaje de esa banderola se basa en "hasta"
                //2.- La bloquea o le quita el icono de "mano" el mensaje de la barrera es "bloqueada" pero en el contador se muestra un texto mas descriptivo
                //("prueba bloqueada durante horas:minuto:segundos"
                ll_bloqueo_prueba.setVisibility(View.VISIBLE);
                contador_temporal.setVisibility(View.VISIBLE);
                texto_prueba_bloqueada.setText(context.getResources().getString(R.string.bloqueada));
                icono.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_bloqueada));
                icono.setVisibility(View.VISIBLE);
                contador_temporal.setBackgroundColor(context.getResources().getColor(R.color.theme_accent_1));

                long tiempo = (hasta - myTime);
                contador(tiempo*1000,true,context,convertView);

            } else {

                //Periodo de tiempo completo, ahora es desbloqueada.
                //1.- Elimina el texto sobre la barrera
                //2.- Elimina la barrera
                ll_bloqueo_prueba.setVisibility(View.GONE);
                contador_temporal.setVisibility(View.GONE);


            }
        }else{   //Intervalo de bloqueo, se inicia bloqueada y despues se desbloquea por un tiempo.

            //Primer intervalo de tiempo, esta bloqueada y hay que poner los desde para terminar el conteo
            if (myTime < desde) {
                ll_bloqueo_prueba.setVisibility(View.VISIBLE);
                contador_temporal.setVisibility(View.VISIBLE);
                texto_prueba_bloqueada.setText(context.getResources().getString(R.string.bloqueada));
                icono.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_bloqueada));
                contador_temporal.setBackgroundColor(context.getResources().getColor(R.color.theme_accent_1));
                long tiempo = (desde - myTime);
                contador(tiempo*1000,true,context,convertView);



            } else if (myTime >= desde && myTime < hasta) {


                //Segundo intervalo de tiempo, esta desbloqueada y puede intentar el reto,
                //1.- Elimina el texto sobre la barrera
                //2.- Elimina la barrera
                ll_bloqueo_prueba.setVisibility(View.GONE);
                contador_temporal.setVisibility(View.VISIBLE);
                contador_temporal.setBackgroundColor(context.getResources().getColor(R.color.theme_primary));
                long tiempo = (hasta - myTime);
                contador(tiempo*1000,false,context,convertView);


            } else {

                //Tercer intervalo de tiempo en el cual pasa a ser caducada.
                //1.- Coloca el reto Bloqueado
                //2.- No muestra CONTADOR
                ll_bloqueo_prueba.setVisibility(View.VISIBLE);
                contador_temporal.setVisibility(View.GONE);
                texto_prueba_bloqueada.setText(context.getResources().getString(R.string.prueba_caducada));
                icono.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_bloqueada));

            }
        }

    }

    /**
     * Starts the timer for tiempo milliseconds. Each tick receives the remaining seconds, and
     * bloqueado picks the locked or unlocked wording.
     */
    private void contador(long tiempo,final boolean bloqueado, final Context context, final View convertView){

        BCcountDown.startChrono(tiempo,new BCTimer.BCChronoInterface() {

            @Override
            public void tickChrono(int time) {
                // 259200 seconds is 72 hours; above that a fixed three-day text replaces the
                // clock.
                if(time>259200) {
                    if (bloqueado) {
                        contador_temporal.setText(context.getResources().getString(R.string.prueba_bloqueada_3_dias));
                    } else {
                        contador_temporal.setText(context.getResources().getString(R.string.prueba_desbloqueada_3_dias));
                    }
                 }else {

                    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
                    TimeZone tz = TimeZone.getDefault();
                    tz.setRawOffset(0);

                    formatter.setTimeZone(tz);
                    // e.g. 3725 s → 1 h, 2 min, 5 s → "01:02:05". Hours never exceed 72 here.
                    int hours = time / 3600;
                    int minutes = (time % 3600) / 60;
                    int seconds = time % 60;
                    String timeString = twoDigitString(hours) + ":" + twoDigitString(minutes) + ":" + twoDigitString(seconds);

                    if (bloqueado) {
                        contador_temporal.setText(context.getResources().getString(R.string.prueba_bloqueada_durante) + " " + timeString);
                    } else {
                        contador_temporal.setText(context.getResources().getString(R.string.prueba_desbloqueada_durante) + " " + timeString);
                    }
                }

            }

            @Override
            public void endChrono() {
                // When the countdown ends, the lock state is recomputed against the new time. The
                // row moves to the next interval and may start another countdown.
                actualizaContadorBloqueo(convertView,context);
            }
        });

    }


    /**
     * Pads 0–9 with a leading zero and passes longer values through, e.g. 7 → "07", 72 → "72".
     */
    private String twoDigitString(int number) {

        if (number == 0) {
            return "00";
        }
        if (number / 10 == 0) {
            return "0" + number;
        }

        return String.valueOf(number);
    }
}
