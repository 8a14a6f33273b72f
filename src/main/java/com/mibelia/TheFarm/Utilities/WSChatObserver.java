/*
 * Keeps one process-wide WebSocket chat connection and routes each incoming JSON text frame to the
 * public method of this class that has the same name. That method then passes the event to the
 * registered WSChatContainer and WSChatContainerFragment observers, shows a toast, or builds a
 * system notification. sharedInstance(Activity) must run first: it builds the client from the
 * saved user id and timezone, stores the Activity that later handlers use, and starts connecting.
 * Connection state, retry count, pending callbacks and both observer lists are static, so they
 * outlive a disconnect() that clears the singleton. Incoming chat messages also update the local
 * user table through SQLiteHelper.
 */
package com.mibelia.TheFarm.Utilities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;

import com.mibelia.TheFarm.NotificationsCreator;
import com.mibelia.TheFarm.Objects.Amigo;
import com.mibelia.TheFarm.Objects.User;
import com.mibelia.TheFarm.Principal;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WSChatObserver {
	
	/**
	 * Activity-side observers. registerObserved keeps at most one entry per concrete class.
	 */
	private static final ArrayList<WSChatContainer> observed = new ArrayList<WSChatContainer> ();
	/**
	 * Fragment-side observers, under the same one-per-class rule as observed.
	 */
	public static ArrayList<WSChatContainerFragment> observedFragment = new ArrayList<WSChatContainerFragment> ();
	/**
	 * Pending connect callback, fired once by onConnect. Either unregister method clears it.
	 */
	private static WSChatContainer.WSChatContainerInterface _callback;
	/**
	 * Pending reply target for getUserDataWithCallback, consumed and cleared by user_data.
	 */
	private static WSChatContainer.WSChatContainerInterfaceUserData _callbackUser;
	private static WebSocketClient wsc;
	
	public static WSChatObserver sharedInstance;
	public static Activity mContext;
	public static boolean chatConected = false;
	/**
	 * Reconnect attempts since the last successful connect.
	 */
	private static int intentosConex = 0;
	/**
	 * Set by disconnect() before closing, so onDisconnect does not schedule a reconnect.
	 */
	private static boolean forzarDesconexion;
	/**
	 * Handler() with no arguments binds to the Looper of the thread that first initializes this
	 * class. Retry runnables run there.
	 */
	private static Handler mHandler = new Handler();
	
	public static ArrayList<JSONObject> stackNotificaciones = new ArrayList<JSONObject>();
	public static ArrayList<String> stackNotificacionesTexto = new ArrayList<String>();

    /**
     * Fields shared between handler calls. new_msg writes both, and crearNotificaciones reuses img
     * when a payload has no "img" key.
     */
    private long timestamp;
    private String img;
	
	/**
	 * Returns the existing instance, or builds one only when none exists and context is non-null.
	 * It returns null when the saved "autoID" is missing or "0". The context is stored only at
	 * creation, so later calls with another Activity do not replace mContext.
	 */
	public static WSChatObserver sharedInstance(Activity context){
		if (sharedInstance == null && context != null){
			mContext = context;
			String usr_id = context.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("autoID", "0");			
			int timezone = context.getSharedPreferences("preferences", Context.MODE_PRIVATE).getInt("timezone", 0);
			
			// With autoID "42" and timezone 2, the query appended to the endpoint is
			// "?user_id=42&tz=2".
			if(!usr_id.equals("0")){
				sharedInstance = new WSChatObserver();

				List<BasicNameValuePair> extraHeaders = Arrays.asList(new BasicNameValuePair("Cookie", "session=abcd"));
				// The system property "thefarm.chat.endpoint" (e.g. "ws://127.0.0.1:6003") replaces the address.
				wsc = new WebSocketClient(URI.create(System.getProperty("thefarm.chat.endpoint", "wss://chat.example:6003") + "?user_id="+usr_id+"&tz="+timezone), new WebSocketClient.Listener() {
					
					@Override
					public void onConnect() {
						// Resetting intentosConex here gives each later drop a fresh run of retry
						// attempts.
						chatConected = true;
						forzarDesconexion = false;
						intentosConex = 0;
						if(_callback!=null){
							_callback.connectionWithCallback();
						}
					}
					
					@Override
					public void onMessage(String message) {
						// The "func" field names the handler method of this class to invoke
						try {
							JSONObject json = new JSONObject(message);
							// A frame without a "func" string throws JSONException here, and the
							// catch below prints it.
							String func = json.getString("func");
							Method method;
							Object[] arglist = new Object[1];
							arglist[0] = json;
							@SuppressWarnings("rawtypes")
							Class[] clases=new Class[1];
							clases[0] = JSONObject.class;
							// The server's "func" field picks which method of this class runs, so
							// every public handler taking one JSONObject is part of the wire
							// protocol. Renaming one drops that message. An unknown name throws
							// NoSuchMethodException, which the catch below prints.
							method = WSChatObserver.class.getDeclaredMethod(func, clases);
							// Private helpers such as crearNotificaciones are found by
							// getDeclaredMethod but skipped here, so the server cannot call them.
							if (!Modifier.isPublic(method.getModifiers())) {
								return;
							}
							// Static handlers such as join_room_status ignore the receiver.
							// Instance handlers fail with an exception after disconnect() has
							// nulled sharedInstance, and the catch prints it.
							method.invoke(WSChatObserver.sharedInstance, arglist);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onMessage(byte[] data) {
					}
					
					@Override
					public void onDisconnect(int code, String reason) {
						chatConected = false;
				        // Reconnects only when disconnect() was not called, Principal.salgoApp is
				        // false and the app is in the foreground. At most 5 attempts run
				        // 3 s apart, and onConnect resets the count.
				        if(!forzarDesconexion && !Principal.salgoApp && !Utils.isAppInBackground(mContext) && !chatConected){
				        	// With intentosConex at 0 through 4 another attempt is scheduled.
				        	// After the fifth failed attempt it is 5 and retrying stops until
				        	// onConnect resets it.
				        	if(intentosConex < 5){
				                mHandler.postDelayed(new Runnable() {
				                    @Override
				                    public void run() {
						                intentosConex += 1;
				        		        wsc.connect();
				                    }
				                    }, 3000);
				        	}
				        }
					}
					
					@Override
					public void onError(Exception error) {
						// Unlike onDisconnect, the retry logic here is moved onto the UI thread of
						// mContext before it runs.
						mContext.runOnUiThread(new Runnable() {									
							@Override
							public void run() {
								chatConected = false;
						        if(!forzarDesconexion && !Principal.salgoApp && !Utils.isAppInBackground(mContext) && !chatConected){
						        	if(intentosConex < 5){
						                mHandler.postDelayed(new Runnable() {
						                    @Override
						                    public void run() {
								                intentosConex += 1;
						        		        wsc.connect();
						                    }
						                    }, 3000);
						        	}
						        }
							}
						});
					}
				}, extraHeaders);

				try {
					// A failure here is ignored, and no retry is scheduled from this path.
					wsc.connect();
				}catch (Exception e){
				}

			}
		}
		return sharedInstance;
	}
	
	/**
	 * Exposes the shared client, for example for callers that send frames themselves.
	 */
	public WebSocketClient getClient(){
		return wsc;
	}

	/**
	 * Builds a system notification from the "aps" object. "alert" is required, and without it
	 * nothing is shown. "tipo" defaults to -1, "data" to null and "folder_id" to an empty string.
	 */
	private void crearNotificaciones(JSONObject json) {
		int type = -1;
		
		try {
			JSONObject jsonObject = json.getJSONObject("aps");
			
			String mensaje = jsonObject.getString("alert");
			
			if(!jsonObject.isNull("tipo")){
				type = jsonObject.getInt("tipo");
			}

            if(!jsonObject.isNull("img")){
                img = jsonObject.getString("img");
            }

            JSONObject data = null;
            if(!jsonObject.isNull("data")){
                data = jsonObject.getJSONObject("data");
            }

            String folder_id = "";
            if(!jsonObject.isNull("folder_id")){
                folder_id = jsonObject.getString("folder_id");
            }

			NotificationsCreator mNotiCreator = new NotificationsCreator(mContext);
			mNotiCreator.newNotification(mensaje, img, data, folder_id, type);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	@SuppressWarnings("unused")
	public static void join_room_status(JSONObject json){
		// Events go to activity observers first, then to fragment observers. Null entries are
		// skipped.
		for(WSChatContainer ws : observed){
			if(ws != null){
				ws.join_room_status(json);
			}
		}
		
		for(WSChatContainerFragment wsF : observedFragment){
			if(wsF != null){
				wsF.join_room_status(json);
			}
		}
	}
	
	@SuppressWarnings("unused")
	public void msg_room_get(JSONObject json){
		for(WSChatContainer ws : observed){
			if(ws != null){
				ws.msg_room_get(json);
			}
		}
		
		for(WSChatContainerFragment wsF : observedFragment){
			if(wsF != null){
				wsF.msg_room_get(json);
			}
		}
	}
	
	@SuppressWarnings("unused")
	public void msg_admin(JSONObject json){
		for(WSChatContainer ws : observed){
			if(ws != null){
				ws.msg_admin(json);
			}
		}
		
		for(WSChatContainerFragment wsF : observedFragment){
			if(wsF != null){
				wsF.msg_admin(json);
			}
		}
	}
	
	@SuppressWarnings("unused")
	public void kickUser(JSONObject json){
		for(WSChatContainer ws : observed){
			if(ws != null){
				ws.kickUser(json);
			}
		}
		
		for(WSChatContainerFragment wsF : observedFragment){
			if(wsF != null){
				wsF.kickUser(json);
			}
		}
	}
	
	@SuppressWarnings("unused")
	public void cartel_socket(JSONObject json){
		// The default text is kept when "texto_informacion" is missing.
		String mensaje = "Nova informa\u00e7\u00e3o extra";
		try {
			mensaje = json.getString("texto_informacion");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A toast appears only when no activity observer is registered. Otherwise the observers
		// handle the event and fragments are not consulted.
		if (observed.size() < 1){
			new UtilsSocket.DisplayToastSocket(mensaje, json, mContext);
		}else{
			for(WSChatContainer ws : observed){
				if(ws != null){
					ws.cartel_socket(json);
				}
			}
		}
	}
	
	@SuppressWarnings("unused")
	public void item_validation(JSONObject json){
		String mensaje = "Nova Valida\u00e7\u00e3o";
		if (observed.size() < 1){
			new UtilsSocket.DisplayToastSocket(mensaje, json, mContext);
		}else{
			for(WSChatContainer ws : observed){
				if(ws != null){
					ws.item_validation(json);
				}
			}
		}
	}
	
	@SuppressWarnings("unused")
	public void desbloqueo_prueba(JSONObject json){
		String mensaje = "Novo Teste";
		try {
			// Uses aps.alert when present. Any lookup failure silently keeps the default text.
			mensaje = json.getJSONObject("aps").getString("alert");
		} catch (Exception e) {
		}
		if (observed.size() < 1){
			new UtilsSocket.DisplayToastSocket(mensaje, json, mContext);
		}else{
			for(WSChatContainer ws : observed){
				if(ws != null){
					ws.desbloqueo_prueba(json);
				}
			}
		}
	}
	
	@SuppressWarnings("unused")
	public void bloqueo_prueba(JSONObject json){
		String mensaje = "Novo Teste";
		try {
			mensaje = json.getJSONObject("aps").getString("alert");
		} catch (Exception e) {
		}
		if (observed.size() < 1){
			new UtilsSocket.DisplayToastSocket(mensaje, json, mContext);
		}else{
			for(WSChatContainer ws : observed){
				if(ws != null){
					ws.bloqueo_prueba(json);
				}
			}
		}
	}
	
	@SuppressWarnings("unused")
	public void new_prueba(JSONObject json){
		// When Utils.isAppInBackground is true a system notification is built. Otherwise the event
		// is toasted or forwarded.
		if(Utils.isAppInBackground(mContext)){
			crearNotificaciones(json);
		}else{
			String mensaje = "Novo Teste";
			
			if (observed.size() < 1){
				new UtilsSocket.DisplayToastSocket(mensaje, json, mContext);
			}else{
				for(WSChatContainer ws : observed){
					if(ws != null){
						ws.new_prueba(json);
					}
				}
			}
		}

	}

	@SuppressWarnings("unused")
	public void open_room(JSONObject json){
		// Room open and close events go only to fragment observers.
		for(WSChatContainerFragment ws : observedFragment){
			if(ws != null){
				ws.open_room(json);
			}
		}
	}

	@SuppressWarnings("unused")
	public void close_room(JSONObject json){
		for(WSChatContainerFragment ws : observedFragment){
			if(ws != null){
				ws.close_room(json);
			}
		}
	}
	
	@SuppressWarnings("unused")
	public void new_reto(JSONObject json){
		// Same background rule as new_prueba: a system notification when backgrounded, otherwise a
		// toast.
		if(Utils.isAppInBackground(mContext)){
			crearNotificaciones(json);
		}else{
			String mensaje = "Novo Teste";
			
			try {
				JSONObject jsonObject = json.getJSONObject("aps");
				
				// The value is discarded, but a missing or non-integer "tipo" throws here, before
				// "alert" is read, so the default text is kept.
				jsonObject.getInt("tipo");
				mensaje = jsonObject.getString("alert");
			} catch (Exception e) {
			}
			
			// Checks fragments rather than activities. It shows one toast when none is registered,
			// otherwise one per list entry.
			if (observedFragment.size() < 1){
				new UtilsSocket.DisplayToastSocket(mensaje, json, mContext);
			}else{
				for(WSChatContainerFragment ws : observedFragment){
					if(ws != null){
						
						new UtilsSocket.DisplayToastSocket(mensaje, json, mContext);
						
					}else{
						new UtilsSocket.DisplayToastSocket(mensaje, json, mContext);
					}
				}
			}
		}
	}
	
	@SuppressWarnings("unused")
	public void close_ss(JSONObject json){
		// Does nothing while Utils.isAppInBackground is true.
		if(!Utils.isAppInBackground(mContext)){
			String mensaje = "Novo Teste";
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject = json.getJSONObject("aps");
				mensaje = jsonObject.getString("alert");
			} catch (Exception e) {
			}

			if (observed.size() < 1){
				new UtilsSocket.DisplayToastSocket(mensaje, json, mContext);
			}else{
				for(WSChatContainer ws : observed){
					if(ws != null){
						ws.close_ss(json);
					}
				}
			}
		}
		
	}
	
	/// MARK: - Metodos publiccos
	
	public void registerObserved(WSChatContainer obs){
		// Registration is by class: a second instance of an already registered class is not added,
		// and the first one keeps receiving events.
		boolean registrado = false;
		for(int i = 0; i < observed.size(); i++){
			if(obs.getClass().getCanonicalName().equals(observed.get(i).getClass().getCanonicalName())){
				registrado = true;
			}
		}
		if(!registrado){
			observed.add(obs);
		}
	}
	
	public void unRegisterObserved(WSChatContainer obs){
		for(int i = 0; i < observed.size(); i++){
			// Removes entries by class name, whichever instance of that class was registered.
			if(obs.getClass().getCanonicalName().equals(observed.get(i).getClass().getCanonicalName())){
				observed.remove(i);
			}
		}
		// Also drops any pending connect callback, even one set by a different observer.
		_callback = null;
	}
	
	public void registerObservedFragment(WSChatContainerFragment obs){
		boolean registrado = false;
		for(int i = 0; i < observedFragment.size(); i++){
			if(obs.getClass().getCanonicalName().equals(observedFragment.get(i).getClass().getCanonicalName())){
				registrado = true;
			}
		}
		if(!registrado){
			observedFragment.add(obs);
		}
	}
	
	public void unRegisterObservedFragment(WSChatContainerFragment obs){
		for(int i = 0; i < observedFragment.size(); i++){
			if(obs.getClass().getCanonicalName().equals(observedFragment.get(i).getClass().getCanonicalName())){
				observedFragment.remove(i);
			}
		}
		_callback = null;
	}
	
	
	public void connect(){
		try {
			wsc.connect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * When already connected the callback runs at once. Otherwise it is stored for onConnect, and
	 * a failing connect() leaves it waiting.
	 */
	public void connectWithCallback(WSChatContainer.WSChatContainerInterface callback){
		if(chatConected){
			callback.connectionWithCallback();
		}else{
			try {
				_callback = callback;
				wsc.connect();
			} catch (Exception e) {
			}
		}
	}
	
	public void disconnect(){
		try {
			// The flag must be set before closing, so the onDisconnect this triggers does not
			// reconnect.
			forzarDesconexion = true;
			wsc.disconnect();
			// The next sharedInstance(Activity) call then builds a new client, while the observer
			// lists are kept.
			sharedInstance = null;
		} catch (Exception e) {
		}
	}
	
	/**
	 * The callback is stored even when offline, but the "user_data" request is sent only while
	 * connected. The answer comes back as a frame that dispatches to user_data.
	 */
	public void getUserDataWithCallback(String channel, WSChatContainer.WSChatContainerInterfaceUserData callback){
		_callbackUser = callback;
		
		if (chatConected){
			JSONObject msgConfirmJSON = new JSONObject();
			try {
				msgConfirmJSON.put("func", "user_data");
				msgConfirmJSON.put("channel", channel);
				wsc.send(msgConfirmJSON.toString());
			} catch (Exception e) {
			}
		}
	}
	
	@SuppressWarnings("unused")
	public void user_data(JSONObject json){
		// Calls the pending callback at most once. A missing field skips the call, yet the
		// callback is still cleared.
		if(_callbackUser!=null){
			try {
				Amigo a = new Amigo(json.getString("user_id"));
				
				a.setNombre(json.getString("username"));
				a.setImage(json.getString("url_img"));
				a.setStatus(json.getInt("lock"));				
					
				_callbackUser.connectionWithUserData(null, a);
			} catch (Exception e) {
			}
		}
		_callbackUser = null;
	}
	
	@SuppressWarnings("unused")
	public void lock(JSONObject json){
		// Lock, unlock and badge events go only to activity observers.
		for(WSChatContainer ws : observed){
			if(ws != null){
				ws.lock(json);
			}
		}
	}
	
	@SuppressWarnings("unused")
	public void unlock(JSONObject json){
		for(WSChatContainer ws : observed){
			if(ws != null){
				ws.unlock(json);
			}
		}
	}
	
	@SuppressWarnings("unused")
	public void new_badges(JSONObject json){
		for(WSChatContainer ws : observed){
			if(ws != null){
				ws.new_badges(json);
			}
		}
	}
	
	@SuppressWarnings("unused")

	public void new_msg(JSONObject json){
        ///------- Para la lista de notificaciones

        String[] userArray = new String[1];
        try {
            // If "user_id" is missing, userArray[0] stays null. If "fecha" does not parse with the
            // yyyy/MM/dd HH:mm:ss pattern, timestamp and img keep values from an earlier message.
            userArray[0] = json.getString("user_id");

            Calendar c = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());

            Date dt;

            dt = sdf.parse(json.getString("fecha"));
            c.setTime(dt);

            timestamp = c.getTimeInMillis();
            img = json.getString("img");

        } catch (Exception e) {
            e.printStackTrace();
        }


        // Upserts the sender. When getUser reports the row, it updates last time, image and last
        // text. Otherwise it inserts a new User from the message fields.
        if(SQLiteHelper.sharedHelper(mContext).getUser(userArray)){
                ContentValues values = new ContentValues();
                values.put("last", timestamp);
                values.put("image", img);

                try {
                    values.put("lastext" , json.getString("texto"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                SQLiteHelper.sharedHelper(mContext).updateUser(values, userArray);
        }else{
            try {
                // A non-numeric "user_id" throws NumberFormatException, caught below, and then
                // nothing is inserted.
                User usr = new User(Integer.parseInt(json.getString("user_id")));
                usr.setName(json.getString("username"));
                usr.setImage(json.getString("img"));
                usr.setLasText(json.getString("texto"));
                usr.setChanel_id(json.getString("channel"));

                usr.setLastTimeComent(timestamp);

                SQLiteHelper.sharedHelper(mContext).insertUser(usr);
            }catch (Exception e){
                e.printStackTrace();
            }
        }


            try {
                // A message without "img" throws here, which skips the toast and the notification
                // refresh. Observers are still notified below.
                json.getString("img");

                new UtilsSocket.DisplayToastSocket(json.getString("username")+" dice: "+json.getString("texto"), json, mContext);

                if(Principal.principalActivity != null){
                    // Refreshes the notification list of the main screen when that activity
                    // exists.
                    Principal.principalActivity.getNotis();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


		// After the local store and toast, the message goes to both observer lists.
		for(WSChatContainer ws : observed){			
			if(ws != null){
				ws.new_msg(json);
			}
		}
		
		for(WSChatContainerFragment wsF : observedFragment){
			if(wsF != null){
				wsF.new_msg(json);
			}
		}
		
	}
	
	@SuppressWarnings("unused")
	public void new_msgs(JSONObject json){
		for(WSChatContainer ws : observed){
			if(ws != null){
				ws.new_msgs(json);
			}
		}
		
		for(WSChatContainerFragment wsF : observedFragment){
			if(wsF != null){
				wsF.new_msgs(json);
			}
		}
	}
	
	public void state_msg(JSONObject json){
		// Message-state events go only to activity observers.
		for(WSChatContainer ws : observed){
			if(ws != null){
				ws.state_msg(json);
			}
		}
	}
	
	@SuppressWarnings("unused")
	public void friend_status(JSONObject json){
		// Friend status changes go only to activity observers.
		for(WSChatContainer ws : observed){
			if(ws != null){
				ws.friend_status(json);
			}
		}
	}
}
