/*
 * Keeps one reusable chat connection: the volatile client field holds the current Java-WebSocket
 * connection, and connect() swaps in a fresh one once the old one is closing or closed. Library
 * callbacks are queued to a main-looper Handler, and each reaches the listener only if its
 * connection is still current when it runs. Headers are copied once at construction and sent by
 * every new connection. connect, disconnect and send synchronize on this object.
 */
package com.mibelia.TheFarm.Utilities;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.message.BasicNameValuePair;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Websocket client of the chat. It hands on to Java-WebSocket and delivers every callback of the
 * Listener on the main thread. A closed connection can't be reopened by the library, so each
 * connect() opens a new one.
 */
public class WebSocketClient {

    public interface Listener {
        void onConnect();

        void onMessage(String message);

        void onMessage(byte[] data);

        void onDisconnect(int code, String reason);

        void onError(Exception error);
    }

    private final URI uri;
    private final Listener listener;
    private final Map<String, String> headers = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because the main-thread runnables in post() read it while connect() may replace it
     * on another thread.
     */
    private volatile Client client;

    public WebSocketClient(URI uri, Listener listener, List<BasicNameValuePair> extraHeaders) {
        this.uri = uri;
        this.listener = listener;
        if (extraHeaders != null) {
            for (BasicNameValuePair header : extraHeaders) {
                // A later pair with the same name overwrites the earlier one.
                headers.put(header.getName(), header.getValue());
            }
        }
    }

    /**
     * Opens the connection in the background. Does nothing while a connection is open or being
     * opened.
     */
    public synchronized void connect() {
        // A connection that is still connecting counts as live, so calling connect() twice opens
        // only one socket.
        if (client != null && !client.isClosing() && !client.isClosed()) {
            return;
        }
        client = new Client(uri, headers);
        client.connect();
    }

    public synchronized void disconnect() {
        if (client != null) {
            // The field is not cleared, so the closing connection stays current and its
            // onDisconnect still reaches the listener.
            client.close();
        }
    }

    /**
     * Sends a text frame. Dropped when the connection is not open.
     */
    public synchronized void send(String message) {
        if (client != null && client.isOpen()) {
            client.send(message);
        }
    }

    private class Client extends org.java_websocket.client.WebSocketClient {

        Client(URI serverUri, Map<String, String> httpHeaders) {
            // Draft_6455 is the standard RFC 6455 protocol; 10000 is the connect timeout in
            // milliseconds.
            super(serverUri, new Draft_6455(), httpHeaders, 10000);
        }

        // Callbacks of a replaced connection are dropped.
        private void post(final Runnable r) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Identity check: runnables queued by a connection that connect() has since
                    // replaced are skipped.
                    if (client == Client.this) {
                        r.run();
                    }
                }
            });
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onConnect();
                }
            });
        }

        @Override
        public void onMessage(final String message) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onMessage(message);
                }
            });
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            // The bytes are copied out now because the runnable runs later on the main thread.
            final byte[] data = new byte[bytes.remaining()];
            bytes.get(data);
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onMessage(data);
                }
            });
        }

        @Override
        public void onClose(final int code, final String reason, boolean remote) {
            // The remote flag is not passed to the listener.
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onDisconnect(code, reason);
                }
            });
        }

        @Override
        public void onError(final Exception ex) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(ex);
                }
            });
        }
    }
}
