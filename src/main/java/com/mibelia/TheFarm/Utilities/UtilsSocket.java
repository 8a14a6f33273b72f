package com.mibelia.TheFarm.Utilities;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * Room messages sent over the shared chat socket, and the in-app toast for socket and push events.
 */
public class UtilsSocket {

    /**
     * Enters the room of an item: {"func":"join_room","room":roomId,"user_id":autoID}. The server
     * answers with join_room_status.
     */
    public static void joinRoom(String roomId, Activity act) {
        sendRoom("join_room", roomId, act);
    }

    /**
     * Leaves the room of an item: {"func":"left_room","room":roomId,"user_id":autoID}.
     */
    public static void leftRoom(String roomId, Activity act) {
        sendRoom("left_room", roomId, act);
    }

    // Uses the existing observer only: without one (no logged-in user, or after disconnect) nothing
    // is sent, and leaving a room never opens a new connection.
    private static void sendRoom(String func, String roomId, Activity act) {
        WSChatObserver observer = WSChatObserver.sharedInstance;
        WebSocketClient client = observer == null ? null : observer.getClient();
        if (client == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("func", func);
            json.put("room", roomId);
            json.put("user_id", act.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("autoID", "0"));
            client.send(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows msg as a toast. Socket events arrive off the main thread, so the toast is posted to the
     * main looper. The event json (which may carry "img" and "username") is not shown.
     */
    public static class DisplayToastSocket {

        public DisplayToastSocket(final String msg, JSONObject json, Context ctx) {
            final Context app = ctx.getApplicationContext();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(app, msg, Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
