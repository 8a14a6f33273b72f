/*
 * Binds one game item to a list row. It reuses or inflates the row, fills in the title, points and
 * image, and then sets the state overlay, the attempts counter and, for locked items, a live
 * countdown. returnView calls actualizaEstadoItem; for state 2 with a nonzero lock type, that
 * calls actualizaContadorBloqueo. That method picks the lock phase from the current time and
 * starts contador, whose ticks rewrite the banner and whose end calls actualizaContadorBloqueo
 * again to enter the next phase. The view fields are set while binding and read later by the timer
 * callbacks, and AdapterGeneral creates a new instance for each getView call.
 */
package com.mibelia.TheFarm.AdapterItems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibelia.TheFarm.Customs.BCTimer;
import com.mibelia.TheFarm.R;
import com.mibelia.imagesdk.toolbox.ImageConfig;
import com.mibelia.imagesdk.toolbox.ImageMibelia;

import mibelia.com.clonesdk.Interfaces.InterfaceAdapterItem;
import mibelia.com.clonesdk.Models.Item;
import mibelia.com.clonesdk.Models.ItemGame;
import mibelia.com.clonesdk.Models.ViewHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class AdapterGame implements InterfaceAdapterItem {

    /**
     * View references taken from the row during actualizaEstadoItem. The countdown callbacks write
     * to these fields, so they must point at the row this instance bound.
     */
    private TextView contador_temporal;
    private TextView texto_prueba_bloqueada;
    private ImageView icono;
    private LinearLayout ll_bloqueo_prueba;
    /**
     * The timer for this instance's row. The same object is also stored on the row under the
     * txt_tiempo_banderola key, so that a later bind of that row can stop it.
     */
    private BCTimer BCcountDown;
    private ItemGame item;

    public AdapterGame() {
    }

    @Override
    public View returnView(View convertView, Item item, LayoutInflater inflater, Context context, ViewGroup parent) {

        // The item id acts as the recycle key. It is compared against the value stored at the end
        // of the previous bind.
        String tag = item.getId();
        // A recycled row's countdown stops here, whether the row is rebound or replaced below.
        if (convertView != null && convertView.getTag(R.id.txt_tiempo_banderola) != null) ((BCTimer) convertView.getTag(R.id.txt_tiempo_banderola)).stopChrono();

        // A recycled row is reused only if it was last bound to this same item id. A null view, a
        // view with no GAME tag or a different id gets a fresh item_game layout instead.
        if (convertView == null || convertView.getTag(AdapterGeneral.TAG.GAME.getValue()) == null
                || !convertView.getTag(AdapterGeneral.TAG.GAME.getValue()).equals(tag)) {

            convertView = inflater.inflate(R.layout.item_game, null);
        }

        this.item = (ItemGame) item;

        TextView tv_titulo = (TextView) ViewHolder.get(convertView, R.id.titulo_prueba);
        tv_titulo.setText(this.item.getName());

        TextView tv_puntos = (TextView) ViewHolder.get(convertView, R.id.puntos_prueba);
        TextView puntos_prueba_txt = (TextView) ViewHolder.get(convertView, R.id.puntos_prueba_txt);

        // Zero points hides both labels. Any other value is shown, a positive one with a plus
        // sign, so 50 becomes "+50" and -5 stays "-5".
        if (this.item.getPoints() != 0) {
            tv_puntos.setText((this.item.getPoints() > 0 ? "+" : "") + this.item.getPoints());
            puntos_prueba_txt.setVisibility(View.VISIBLE);
        } else {
            tv_puntos.setVisibility(View.GONE);
            puntos_prueba_txt.setVisibility(View.GONE);
        }

        ImageMibelia img = (ImageMibelia) ViewHolder.get(convertView, R.id.img_prueba);

        // A null or empty image string shows the local placeholder drawable. Any other string is
        // loaded through ImageConfig, with the same drawable as its placeholder while loading.
        if (this.item.getImage() != null) {

            if (this.item.getImage().equals("")) {
                img.setImageResource(R.drawable.placeholder_retos_desact);
            } else {
                ImageConfig imageConfig = new ImageConfig(this.item.getImage());
                imageConfig.setPlaceHolder(R.drawable.placeholder_retos_desact);
                img.set(imageConfig);
            }

        } else {
            img.setImageResource(R.drawable.placeholder_retos_desact);
        }

        // Each bind creates a new timer, kept on the row so that the next bind stops it. The
        // countdown it runs writes to this instance's view fields.
        BCcountDown = new BCTimer();
        convertView.setTag(R.id.txt_tiempo_banderola, BCcountDown);
        actualizaEstadoItem(convertView, context);

        // The tag is written last, after a successful bind, so the next call's comparison sees
        // this item's id.
        convertView.setTag(AdapterGeneral.TAG.GAME.getValue(), tag);
        return convertView;
    }

    /**
     * Reads the user state (getEstado_usuario) and lock fields and shows the matching overlay text
     * and icon, the attempts counter and, for state 2, the lock countdown. States 0, 1, 2, 3 and 6
     * each have their own branch, and any other value shows prueba_no_dispon.
     */
    private void actualizaEstadoItem(View convertView, final Context context) {

        ll_bloqueo_prueba = (LinearLayout) ViewHolder.get(convertView, R.id.ll_prueba_bloqueada);
        icono = (ImageView) ViewHolder.get(convertView, R.id.icono_prueba_bloqueada);
        ImageView corazon = (ImageView) ViewHolder.get(convertView, R.id.corazon);
        TextView vida_x = (TextView) ViewHolder.get(convertView, R.id.intentos_x);
        TextView intentos = (TextView) ViewHolder.get(convertView, R.id.intentos);
        LinearLayout ll_intentos = (LinearLayout) ViewHolder.get(convertView, R.id.ll_intentos);
        TextView texto_prueba_bloqueada_puntos = (TextView) ViewHolder.get(convertView, R.id.texto_prueba_bloqueada_puntos);
        contador_temporal = (TextView) ViewHolder.get(convertView, R.id.txt_tiempo_banderola);
        texto_prueba_bloqueada = (TextView) ViewHolder.get(convertView, R.id.texto_prueba_bloqueada);

        // These defaults are applied before branching because a recycled row may still show the
        // state of a previous bind: the countdown is hidden, the overlay and icon are visible, and
        // the points line and attempts row are hidden.
        contador_temporal.setVisibility(View.GONE);
        ll_bloqueo_prueba.setVisibility(View.VISIBLE);
        texto_prueba_bloqueada_puntos.setVisibility(View.GONE);
        icono.setVisibility(View.VISIBLE);
        ll_intentos.setVisibility(View.GONE);

        if (item.getEstado_usuario() == 0) {

            ll_bloqueo_prueba.setVisibility(View.GONE);

            // The lives row appears only when the item uses attempts and has at least one left.
            // For example, 3 attempts shows the heart with the text "3", while 0 attempts keeps
            // the row hidden.
            if (item.getHave_intentos() && item.getIntentos() > 0) {
                ll_intentos.setVisibility(View.VISIBLE);
                intentos.setVisibility(View.VISIBLE);
                vida_x.setVisibility(View.VISIBLE);
                corazon.setVisibility(View.VISIBLE);
                corazon.setImageDrawable(context.getResources().getDrawable(R.drawable.vida));
                intentos.setText("" + item.getIntentos());
            }
        } else if (item.getEstado_usuario() == 1) {

            texto_prueba_bloqueada_puntos.setVisibility(View.VISIBLE);

            // Only a positive score is written on the overlay, so 20 shows "+20 pts". Zero or
            // negative values hide the line again.
            if (item.getPoints() > 0) {
                texto_prueba_bloqueada_puntos.setVisibility(View.VISIBLE);
                texto_prueba_bloqueada_puntos.setText("+" + item.getPoints() + " pts");
            } else {
                texto_prueba_bloqueada_puntos.setVisibility(View.GONE);
            }

            texto_prueba_bloqueada.setText(context.getResources().getString(R.string.prueba_superada));
            icono.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_superada));

        } else if (item.getEstado_usuario() == 2) {

            if (item.getHave_intentos() && item.getIntentos() > 0) {
                ll_intentos.setVisibility(View.VISIBLE);
                intentos.setVisibility(View.VISIBLE);
                vida_x.setVisibility(View.VISIBLE);
                corazon.setVisibility(View.VISIBLE);
                corazon.setImageDrawable(context.getResources().getDrawable(R.drawable.vida));
                intentos.setText("" + item.getIntentos());
            }

            // Comprueba los estados de los bloqueos
            if (item.getLock_type() != 0) {
                actualizaContadorBloqueo(convertView, context);
            } else {
                contador_temporal.setVisibility(View.GONE);
            }

        } else if (item.getEstado_usuario() == 3) {

            texto_prueba_bloqueada.setText(context.getResources().getString(R.string.prueba_no_superada));
            icono.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_no_superada));
        } else if (item.getEstado_usuario() == 6) {

            texto_prueba_bloqueada.setText(context.getResources().getString(R.string.prueba_esperando));
            icono.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_esperando));
        } else {

            texto_prueba_bloqueada.setText(context.getResources().getString(R.string.prueba_no_dispon));
            icono.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_bloqueada));
        }
    }

    /**
     * Shows the lock state and countdown for an item with a nonzero lock type. It converts now,
     * the lock start and the lock end to whole epoch seconds and compares them. Lock type 1 and
     * every other type read the same three phases with opposite meaning, as described below.
     */
    private void actualizaContadorBloqueo(View convertView, Context context) {

        texto_prueba_bloqueada.setText(context.getResources().getString(R.string.prueba_caducada));
        icono.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_bloqueada));

        contador_temporal.setVisibility(View.VISIBLE);

        // These stay 0 when parsing fails. For lock type 1, a failed parse then falls into the
        // last branch and hides both the overlay and the counter; for other types it counts as
        // past the end.
        long desde = 0, hasta = 0, tiempo = 0;

        final Calendar c = Calendar.getInstance();
        // Integer division truncates to whole seconds, so every comparison below is done in
        // seconds.
        long tiempo_actual = c.getTimeInMillis() / 1000;

        // The trailing Z is matched as a literal character. The text is still read as GMT because
        // of the explicit time zone set on the next line.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("GMT-0"));
        try {
            Date date_start = format.parse(item.getLock_start_date());
            desde = date_start.getTime() / 1000;
            Date date_end = format.parse(item.getLock_end_date());
            hasta = date_end.getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Lock type 1: before the start the row is open and counts down to the start; between
        // start and end it shows the bloqueada overlay and counts down to the end; after the end
        // both the overlay and the counter are hidden.
        if (item.getLock_type() == 1) {
            if (tiempo_actual < desde) {

                ll_bloqueo_prueba.setVisibility(View.GONE);

                contador_temporal.setVisibility(View.VISIBLE);
                contador_temporal.setBackgroundColor(context.getResources().getColor(R.color.theme_primary));
                // The remaining seconds are scaled to milliseconds for the timer. For example, now
                // = 1000 and start = 4600 give 3600 seconds, which is passed as 3,600,000.
                tiempo = desde - tiempo_actual;
                contador(tiempo * 1000, false, context, convertView);
            } else if (tiempo_actual >= desde && tiempo_actual < hasta) {

                ll_bloqueo_prueba.setVisibility(View.VISIBLE);
                contador_temporal.setVisibility(View.VISIBLE);

                texto_prueba_bloqueada.setText(context.getResources().getString(R.string.bloqueada));
                icono.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_bloqueada));
                icono.setVisibility(View.VISIBLE);
                contador_temporal.setBackgroundColor(context.getResources().getColor(R.color.theme_accent_1));
                tiempo = hasta - tiempo_actual;
                contador(tiempo * 1000, true, context, convertView);
            } else {

                ll_bloqueo_prueba.setVisibility(View.GONE);
                contador_temporal.setVisibility(View.GONE);
            }
        } else {
            // Other lock types invert this: before the start the row shows bloqueada and counts
            // down to the start; inside the window it is open and counts down to the end; at or
            // after the end it shows prueba_caducada without a counter.
            if (tiempo_actual < desde) {
                ll_bloqueo_prueba.setVisibility(View.VISIBLE);
                contador_temporal.setVisibility(View.VISIBLE);

                texto_prueba_bloqueada.setText(context.getResources().getString(R.string.bloqueada));
                icono.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_bloqueada));
                contador_temporal.setBackgroundColor(context.getResources().getColor(R.color.theme_accent_1));
                tiempo = desde - tiempo_actual;
                contador(tiempo * 1000, true, context, convertView);
            } else if (tiempo_actual >= desde && tiempo_actual < hasta) {
                ll_bloqueo_prueba.setVisibility(View.GONE);
                contador_temporal.setVisibility(View.VISIBLE);

                contador_temporal.setBackgroundColor(context.getResources().getColor(R.color.theme_primary));
                tiempo = hasta - tiempo_actual;
                contador(tiempo * 1000, false, context, convertView);
            } else if (tiempo_actual >= hasta) {

                ll_bloqueo_prueba.setVisibility(View.VISIBLE);
                contador_temporal.setVisibility(View.GONE);

                texto_prueba_bloqueada.setText(context.getResources().getString(R.string.prueba_caducada));
                icono.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_bloqueada));
            }
        }
    }

    /**
     * Starts this row's timer for tiempo milliseconds. bloqueado selects the locked or the
     * unlocked wording, and the caller has already chosen the banner colour to match.
     */
    private void contador(long tiempo, final boolean bloqueado, final Context context, final View convertView) {
        BCcountDown.startChrono(tiempo, new BCTimer.BCChronoInterface() {

            @Override
            public void tickChrono(int seconds) {
                // Above 259200 seconds (3 × 86400) the banner shows a fixed three-day message
                // instead of a clock. Below that limit the hour field is at most 72, so it always
                // fits in two digits.
                if (seconds > 259200) {
                    if (bloqueado) {
                        contador_temporal.setText(context.getResources().getString(R.string.prueba_bloqueada_3_dias));
                    } else {
                        contador_temporal.setText(context.getResources().getString(R.string.prueba_desbloqueada_3_dias));
                    }
                } else {
                    int hours;
                    int minutes;
                    int secs;
                    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
                    TimeZone tz = TimeZone.getDefault();
                    tz.setRawOffset(0);
                    formatter.setTimeZone(tz);
                    // Splits the remaining seconds into h:m:s. For example, 3725 gives 1 hour, 2
                    // minutes and 5 seconds, which is shown as "01:02:05".
                    hours = seconds / 3600;
                    minutes = (seconds % 3600) / 60;
                    secs = seconds % 60;

                    String time = twoDigitString(hours) + ":" + twoDigitString(minutes) + ":" + twoDigitString(secs);
                    if (bloqueado) {
                        contador_temporal.setText(context.getResources().getString(R.string.prueba_bloqueada_durante) + " " + time);
                    } else {
                        contador_temporal.setText(context.getResources().getString(R.string.prueba_desbloqueada_durante) + " " + time);
                    }
                }
            }

            @Override
            public void endChrono() {
                // When the countdown ends, the phase is worked out again from the clock, so the
                // row moves on. For example, a type-1 pre-start count ends inside the window and
                // starts the locked count to the end.
                actualizaContadorBloqueo(convertView, context);
            }
        });
    }

    /**
     * Pads values below ten with a leading zero: 0 gives "00", 7 gives "07" and 12 stays "12".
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
