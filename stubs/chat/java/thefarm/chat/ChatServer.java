/*
 * Stand-in for the show's chat and event websocket (the app's wss://chat.example:6003) and for
 * its control room. It listens on 127.0.0.1 only. A connection
 * is the user of its URL's user_id (the backend's autoId); names, images and items come from the
 * backend stand-in, whose state the control room's operations change as well.
 */
package thefarm.chat;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import thefarm.backend.BackendServer;

/**
 * Rooms by item id: join_room is answered with join_room_status, msg_room_send goes to every member
 * as msg_room_get (the sender included). The public operations below are the control room.
 */
public class ChatServer extends WebSocketServer {

    private static final Pattern USER = Pattern.compile("[?&]user_id=([^&]*)");

    private final BackendServer backend;
    private final CountDownLatch started = new CountDownLatch(1);
    private final Map<String, Set<WebSocket>> rooms = new HashMap<>();
    /** Chat state set by the control room (otherwise the item's has_chat); a closed room's chat is closed. */
    private final Map<String, Boolean> chatOpen = new HashMap<>();
    /** The pinned admin message of each room, sent again to whoever joins. */
    private final Map<String, JSONObject> pinned = new HashMap<>();

    private ChatServer(int port, BackendServer backend) {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        this.backend = backend;
    }

    /** Starts a server on 127.0.0.1; port 0 takes any free port. */
    public static ChatServer start(int port, BackendServer backend) {
        ChatServer s = new ChatServer(port, backend);
        s.setDaemon(true);
        s.start();
        try {
            s.started.await();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return s;
    }

    /** Args: [chatPort [backendPort [seedPath]]], defaults 6003, 8080, stubs/backend/seed.json. Then reads control-room commands, one a line (see run). */
    public static void main(String[] args) throws Exception {
        BackendServer b = BackendServer.start(args.length > 1 ? Integer.parseInt(args[1]) : 8080,
                args.length > 2 ? args[2] : "stubs/backend/seed.json");
        ChatServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 6003, b);
        System.out.println("backend stand-in on http://127.0.0.1:" + b.port() + ", chat stand-in on ws://127.0.0.1:" + s.getPort());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                s.run(line.trim().split(" ", 4));
            } catch (Exception e) {
                System.out.println(e);
            }
        }
    }

    /** One control-room command: game ROOM ALERT JSON | validate AUTOID ITEM yes|no | lock|unlock ROOM ITEM ALERT |
     * close ROOM ALERT | chat ROOM open|closed | admin ROOM TEXT (no TEXT removes it) | kick ROOM AUTOID | poster TEXT |
     * challenge FOLDER ALERT | msg FROM TO TEXT. */
    private void run(String[] c) throws JSONException {
        String rest = c.length > 2 ? String.join(" ", Arrays.copyOfRange(c, 2, c.length)) : null;
        switch (c[0]) {
            case "game": newGame(c[1], new JSONObject(c[3]), c[2]); break;
            case "validate": validate(Integer.parseInt(c[1]), c[2], c[3].equals("yes")); break;
            case "lock": case "unlock": lockGame(c[1], c[2], c[0].equals("lock"), c.length > 3 ? c[3] : c[2]); break;
            case "close": closeRoom(c[1], rest); break;
            case "chat": setChatOpen(c[1], c[2].equals("open")); break;
            case "admin": adminMessage(c[1], rest); break;
            case "kick": kickUser(c[1], Integer.parseInt(c[2])); break;
            case "poster": poster(c.length > 1 ? String.join(" ", Arrays.copyOfRange(c, 1, c.length)) : ""); break;
            case "challenge": newChallenge(c[1], rest); break;
            case "msg": privateMessage(Integer.parseInt(c[1]), Integer.parseInt(c[2]), c[3]); break;
            default: System.out.println("unknown command " + c[0]);
        }
    }

    // ---- socket ----

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        Matcher m = USER.matcher(handshake.getResourceDescriptor());
        conn.setAttachment(m.find() ? m.group(1) : "0");
    }

    @Override
    public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
        for (Set<WebSocket> members : rooms.values()) members.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        // A failed connection is closed by the library, and onClose takes it out of its rooms
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String message) {
        try {
            JSONObject m = new JSONObject(message);
            String func = m.optString("func"), room = m.optString("room");
            Set<WebSocket> members = rooms.get(room);
            if (func.equals("join_room")) {
                if (members == null) rooms.put(room, members = new HashSet<>());
                members.add(conn);
                send(conn, event("join_room_status").put("room", room).put("status", open(room) ? "ROOM_OPEN" : "ROOM_CLOSED"));
                if (pinned.containsKey(room)) send(conn, pinned.get(room));
            } else if (func.equals("left_room") && members != null) {
                members.remove(conn);
            } else if (func.equals("msg_room_send") && members != null && members.contains(conn) && open(room)) {
                String[] u = backend.chatUser(user(conn));
                JSONObject out = event("msg_room_get").put("room", room).put("user_id", String.valueOf(user(conn)))
                        .put("texto", m.getString("texto")).put("timestamp", System.currentTimeMillis())
                        .put("username", u == null ? "" : u[1]).put("img", u == null ? "" : u[2]);
                for (WebSocket w : members) send(w, out);
            } else if (func.equals("operator")) {
                // The control room on this machine (the server listens on loopback only): one command of run()
                run(m.getString("cmd").trim().split(" ", 4));
            }
        } catch (JSONException e) {
            // Not JSON: dropped, as the app drops what it can't read
        }
    }

    // ---- control room ----

    /** A new game in the room: the backend adds it on top of the room's items, and every user gets new_prueba. */
    public synchronized void newGame(String roomId, JSONObject game, String alert) throws JSONException {
        backend.addItem(roomId, game);
        JSONObject aps = new JSONObject().put("alert", alert).put("tipo", 0).put("img", game.optString("image"))
                .put("data", new JSONObject().put("titulo", backend.itemFor(0, roomId).optString("name"))).put("folder_id", roomId);
        for (WebSocket w : getConnections())
            send(w, event("new_prueba").put("alert", alert).put("item", backend.itemFor(user(w), game.getString("id"))).put("aps", aps));
    }

    /** The control room's validation of the user's upload (approved or not); the user gets item_validation. */
    public synchronized void validate(int autoId, String itemId, boolean approved) throws JSONException {
        backend.setValidated(backend.chatUser(autoId)[0], itemId, approved ? 1 : 2);
        JSONObject out = event("item_validation").put("item_id", itemId).put("img", backend.itemFor(autoId, itemId).optString("image"));
        for (WebSocket w : getConnections()) if (user(w) == autoId) send(w, out);
    }

    /** Locks a game (no plays until unlocked) or unlocks it with everyone's attempts back; everyone gets bloqueo_prueba or desbloqueo_prueba. */
    public synchronized void lockGame(String roomId, String itemId, boolean locked, String alert) throws JSONException {
        backend.setItemField(itemId, "lock_type", locked ? 1 : 0);
        if (!locked) backend.resetAttempts(itemId);
        broadcast(event(locked ? "bloqueo_prueba" : "desbloqueo_prueba").put("prueba_id", itemId).put("reto_id", roomId)
                .put("aps", new JSONObject().put("alert", alert)));
    }

    /** Ends the live show of the room: the backend marks it closed, and everyone gets close_ss. */
    public synchronized void closeRoom(String roomId, String alert) throws JSONException {
        backend.setItemField(roomId, "closed", true);
        broadcast(event("close_ss").put("aps", new JSONObject().put("alert", alert)));
    }

    /** Opens or closes the room's chat; its members get open_room or close_room. */
    public synchronized void setChatOpen(String roomId, boolean open) throws JSONException {
        chatOpen.put(roomId, open);
        toRoom(roomId, event(open ? "open_room" : "close_room").put("room", roomId));
    }

    /** Pins an admin message in the room's chat, or removes it when texto is null. */
    public synchronized void adminMessage(String roomId, String texto) throws JSONException {
        JSONObject out = event("msg_admin").put("room", roomId).put("quitar_msg_admin", texto == null);
        if (texto != null) out.put("img", "").put("username", "A Quinta").put("texto", texto).put("timestamp", System.currentTimeMillis());
        if (texto == null) pinned.remove(roomId);
        else pinned.put(roomId, out);
        toRoom(roomId, out);
    }

    /** Bans the user from the room's chat (the app then refuses to send); the user gets kickUser. */
    public synchronized void kickUser(String roomId, int autoId) throws JSONException {
        for (WebSocket w : getConnections()) if (user(w) == autoId) send(w, event("kickUser").put("room", roomId));
    }

    /** An information poster for everyone (cartel_socket). */
    public synchronized void poster(String texto) throws JSONException {
        broadcast(event("cartel_socket").put("texto_informacion", texto));
    }

    /** A new challenge in a folder for everyone (new_reto). */
    public synchronized void newChallenge(String folderId, String alert) throws JSONException {
        broadcast(event("new_reto").put("aps", new JSONObject().put("tipo", 1).put("alert", alert).put("img", "").put("folder_id", folderId)));
    }

    /** A private message from one user to another (new_msg). */
    public synchronized void privateMessage(int fromAutoId, int toAutoId, String texto) throws JSONException {
        String[] u = backend.chatUser(fromAutoId);
        JSONObject out = event("new_msg").put("user_id", fromAutoId).put("username", u[1]).put("img", u[2]).put("texto", texto)
                .put("fecha", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()))
                .put("channel", Math.min(fromAutoId, toAutoId) + "_" + Math.max(fromAutoId, toAutoId));
        for (WebSocket w : getConnections()) if (user(w) == toAutoId) send(w, out);
    }

    /** How many connections are in the room. */
    public synchronized int members(String roomId) {
        return rooms.containsKey(roomId) ? rooms.get(roomId).size() : 0;
    }

    // ---- helpers ----

    private boolean open(String room) {
        try {
            JSONObject it = backend.itemFor(0, room);
            return !it.optBoolean("closed") && (chatOpen.containsKey(room) ? chatOpen.get(room) : it.optBoolean("has_chat"));
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static JSONObject event(String func) throws JSONException {
        return new JSONObject().put("func", func);
    }

    private static int user(WebSocket w) {
        try {
            return Integer.parseInt(w.<String>getAttachment());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void toRoom(String roomId, JSONObject out) {
        Set<WebSocket> members = rooms.get(roomId);
        if (members != null) for (WebSocket w : members) send(w, out);
    }

    private void broadcast(JSONObject out) {
        for (WebSocket w : getConnections()) send(w, out);
    }

    private static void send(WebSocket w, JSONObject out) {
        if (w.isOpen()) w.send(out.toString());
    }
}
