/*
 * Posts the app's status-bar notification: newNotification picks a title from the JSON data,
 * optionally downloads a large icon, and attaches a pending intent that opens Splash on top of
 * Principal's parent stack with type and folder_id extras. Every post uses the same id, so it
 * replaces the previous one, and a per-instance counter becomes the badge number. The constructor
 * first inflates a probe notification with marker strings to read the system's body and title
 * colours and sizes.
 */
package com.mibelia.TheFarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class NotificationsCreator {

	private static final int NEW_NOTIFICATION = 0;
	/**
	 * Counts posts made through this instance only; a new NotificationsCreator starts again from
	 * zero.
	 */
	private int numNotification;
	private final Context context;
	private Integer mNotifyTextColor = null;
	private float mNotifyTextSize = 11;
	private Integer mNotifyTitleColor = null;
	private float mNotifyTitleSize = 12;
	private NotificationCompat.Builder notificationBuild;
	/**
	 * Marker body text; recurseGroup compares against it to tell the body view from the title
	 * view.
	 */
	private final String TEXT_SEARCH_TEXT = "SearchForText";
	
	public NotificationsCreator(Context context){
		this.context=context;
		discoverStyle();
	}

	
	/**
	 * Blocking download and decode of the image; any IOException is printed and yields null, which
	 * then becomes the large icon.
	 */
	Bitmap getBitmapFromURL(String strURL) {
	    HttpURLConnection connection = null;
	    try {
	        URL url = new URL(strURL);
	        connection = (HttpURLConnection) url.openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        InputStream input = connection.getInputStream();
	        Bitmap myBitmap = BitmapFactory.decodeStream(input);
	        return myBitmap;
	    } catch (IOException e) {
	        e.printStackTrace();
	        return null;
	    } finally {
	        // Closes the stream and frees the connection, on success or error.
	        if (connection != null) connection.disconnect();
	    }
	}

	public void newNotification(String mensaje,String image, JSONObject datos,String folder_id, int type ){
		int icono = R.drawable.icono_notification_push;
		long hora = System.currentTimeMillis();
		String titulo;
		// A missing or non-string "titulo" throws JSONException, so the title falls back to the
		// default string just as for null datos.
		try{
			if( datos != null){
				titulo = datos.getString("titulo");
			}else{
				titulo = context.getResources().getString(R.string.nueva_notificacion);
			}
		}catch(Exception e){
			titulo = context.getResources().getString(R.string.nueva_notificacion);
		}
		
		numNotification++;
	
		Intent resultIntent = new Intent(context,  Splash.class  ).putExtra("type", type).putExtra("folder_id", folder_id);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

		stackBuilder.addParentStack(Principal.class);

		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent( 0,PendingIntent.FLAG_ONE_SHOT  );
		
		
		// An empty image string skips both the download and the large icon; image must not be
		// null.
		if(  !image.equals("") ){
			Bitmap bit = getBitmapFromURL(image);
			notificationBuild = new NotificationCompat.Builder(context)
			.setSmallIcon(icono)
			.setLargeIcon(bit)
			.setContentTitle(titulo)
			.setColor(context.getResources().getColor(R.color.theme_primary))
			.setContentText(mensaje).setWhen(hora)
			.setContentIntent(resultPendingIntent);
		}else{
		
			notificationBuild = new NotificationCompat.Builder(context)
			.setSmallIcon(icono)
			.setContentTitle(titulo)
			.setColor(context.getResources().getColor(R.color.theme_primary))
			.setContentText(mensaje).setWhen(hora)
			.setContentIntent(resultPendingIntent);
		
		}
		
		notificationBuild.setDefaults( Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
		
		
		NotificationCompat.Builder Builder = new NotificationCompat.Builder(context);
		Builder.setContentIntent(resultPendingIntent);

		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		
		notificationBuild.setAutoCancel(true);
		// The badge number appears only from the second post on, e.g. the third call shows 3.
		if(numNotification > 1) {
			notificationBuild.setNumber(numNotification);
		}
		mNotificationManager.notify(NEW_NOTIFICATION, notificationBuild.build());

	}
	
	/**
	 * Unboxes the stored colour, so discoverStyle must have set it, either from the probe view or
	 * from the black fallback.
	 */
	public int getTextColor(){
		return mNotifyTextColor;
	}
	public float getTextSize(){
		return mNotifyTextSize;
	}

	/**
	 * Depth-first search for TextViews whose text starts with "SearchFor". The exact body marker
	 * sets the text colour and size, and any other match sets the title ones. Sizes are converted
	 * from pixels by dividing by scaledDensity, e.g. 33 px at 3.0 gives 11. It returns true once
	 * both colours are known, which also ends the loops in every caller up the tree.
	 */
	private boolean recurseGroup(ViewGroup gp) {
		final int count = gp.getChildCount();
		for (int i = 0; i < count; ++i) {
			if (gp.getChildAt(i) instanceof TextView) {
				final TextView tv = (TextView) gp.getChildAt(i);
				final String text = tv.getText().toString();
				if (text.startsWith("SearchFor")) {
					final DisplayMetrics dm = new DisplayMetrics();
					final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
					windowManager.getDefaultDisplay().getMetrics(dm);
					if (TEXT_SEARCH_TEXT.equals(text)) {
						mNotifyTextColor = tv.getTextColors().getDefaultColor();
						mNotifyTextSize = tv.getTextSize();
						mNotifyTextSize /= dm.scaledDensity;
					}
					else{
						mNotifyTitleColor = tv.getTextColors().getDefaultColor();
						mNotifyTitleSize = tv.getTextSize();
						mNotifyTitleSize /= dm.scaledDensity;
					}
					if (mNotifyTitleColor != null && mNotifyTextColor != null){
						return true;
					}
				}
			}
			else if (gp.getChildAt(i) instanceof ViewGroup) {
				if (recurseGroup((ViewGroup) gp.getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	private void discoverStyle() {
		if (mNotifyTextColor!=null)
			return;

		try {
			// A throwaway notification whose content view, inflated into a temporary layout,
			// carries the system styling that the markers let recurseGroup find.
			final Notification p = new Notification();
			final String TEXT_SEARCH_TITLE = "SearchForTitle";
			// inflate the view
			p.setLatestEventInfo(context, TEXT_SEARCH_TITLE, TEXT_SEARCH_TEXT, null);
			final LinearLayout l = new LinearLayout(context);
			final ViewGroup group = (ViewGroup) p.contentView.apply(context, l);
			// determine the color
			recurseGroup(group);
			// Detaches the probe views from the temporary layout once their styling has been read.
			l.removeAllViews();
		}
		catch (Exception e) {
			// on failure fall back to black
			mNotifyTextColor = Color.BLACK;
			// Overwrites both colours with black, even one already read before the exception.
			mNotifyTitleColor = Color.BLACK;
		}
	}
}
