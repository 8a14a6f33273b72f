/*
 * Shows chat messages in a list, each row with the sender's avatar, name, message text and time.
 * Rows use a holder object stored as the view tag. The child lookups therefore happen once per
 * inflated row, and recycled rows only rebind data from the message at the given position.
 */
package com.mibelia.TheFarm.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelia.TheFarm.Objects.MensajeChat;
import com.mibelia.TheFarm.R;
import com.mibelia.imagesdk.toolbox.ImageConfig;
import com.mibelia.imagesdk.toolbox.ImageMibelia;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ChatAdapterRetodetail extends ArrayAdapter<MensajeChat> {
    private final Activity context;
    private final LayoutInflater inflater;
    private final ArrayList<MensajeChat> frases;
    static class ViewHolder {
        public TextView nombre;
        public TextView fecha;
        public TextView mensaje;
        public ImageMibelia imagen;
        public RelativeLayout general;

    }
    /**
     * The layout passed to the superclass is not the one getView inflates; getView builds every
     * row itself.
     */
    public ChatAdapterRetodetail(Activity context, ArrayList<MensajeChat> frases) {
        super(context, R.layout.chat_mensaje_yo, frases);
        inflater = context.getLayoutInflater();
        this.frases = frases;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        getItemViewType(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lista_chat_retodetail, null);
            viewHolder = new ViewHolder();
            viewHolder.nombre = (TextView) convertView.findViewById(R.id.name);
            viewHolder.fecha = (TextView) convertView.findViewById(R.id.fecha);
            viewHolder.mensaje = (TextView) convertView.findViewById(R.id.mensaje);
            viewHolder.imagen = (ImageMibelia) convertView.findViewById(R.id.imagen);
            viewHolder.general = (RelativeLayout) convertView.findViewById(R.id.listfriends);
            convertView.setTag(viewHolder);
        } else {
            // The tag must be a holder created by this adapter, which holds as long as recycled
            // views come only from this list.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ImageConfig imageConfig=new ImageConfig(frases.get(position).getImg());
        imageConfig.setPlaceHolder(R.drawable.tapface);
        viewHolder.imagen.set(imageConfig);
        // HH gives a 24-hour clock in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        viewHolder.mensaje.setText(frases.get(position).getFrase());
        // A time of zero means no timestamp and clears the field, so a recycled row does not keep
        // an old time. Other values are epoch milliseconds; for example, 45,000,000 is 12:30 in
        // UTC.
        if (frases.get(position).getFecha() != 0) {
            String s = sdf.format(new Date((long) frases.get(position).getFecha()));
            viewHolder.fecha.setText(s);
        } else {
            viewHolder.fecha.setText("");
        }
        viewHolder.nombre.setText(frases.get(position).getNombrePersona());
        viewHolder.mensaje.setText(frases.get(position).getFrase());

        return convertView;
    }
}
