/*
 * Binds a list of twitter4j Status objects to rows inflated from R.layout.cell_timeline, reusing
 * recycled row views through a ViewHolder kept in each row's tag.
 */
package com.renvetia.twitter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.List;

import twitter4j.Status;

/**
 * Shows tweets as list rows: author, text, creation time and a 90x90 profile picture.
 */
public class AdapterTimeline extends ArrayAdapter<Status> {

    Context context;
    private LayoutInflater inflater;
    List<Status> contenido;
    /**
     * hh is the 12-hour clock with no AM/PM marker, so a tweet from 14:05 shows as 02:05.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm");

    public AdapterTimeline(Context context, List<Status> contenido) {
        super(context, R.layout.cell_timeline, contenido);
        this.context = context;
        // contenido is the same list the ArrayAdapter was given, so rows added through the
        // adapter's add also appear in contenido.get.
        this.contenido = contenido;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        getItemViewType(position);

        ViewHolder holder;
        // A null convertView means there is no recycled row: inflate one and cache its four child
        // views in the tag; otherwise reuse the cached holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.cell_timeline, parent, false);

            holder.date = (TextView) convertView.findViewById(R.id.cell_date);
            holder.image = (ImageView) convertView.findViewById(R.id.cell_image);
            holder.text = (TextView) convertView.findViewById(R.id.cell_text);
            holder.title = (TextView) convertView.findViewById(R.id.cell_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Status dato = contenido.get(position);

        holder.title.setText(dato.getUser().getName());
        holder.text.setText(dato.getText());
        holder.date.setText(simpleDateFormat.format(dato.getCreatedAt()));

        // Every bind starts a new load into a possibly recycled ImageView; Picasso cancels the
        // earlier request for that view, so a reused row does not end up with a stale picture. The
        // 90x90 size is in pixels.
        Picasso.with(context).load(dato.getUser().getProfileImageURLHttps()).resize(90,90).into(holder.image);

        return convertView;
    }

    /**
     * Caches a row's child views so that getView avoids repeated findViewById calls.
     */
    static class ViewHolder {
        private TextView title;
        private ImageView image;
        private TextView text;
        private TextView date;
    }
}
