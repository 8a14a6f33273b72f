package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Stand-in for Google Play services' GcmListenerService (not served). As the push service does,
 * a start intent's extras are handed to onMessageReceived, with the sender taken from the
 * "from" extra; the service then stops itself. Here this runs synchronously on the main thread.
 */
public abstract class GcmListenerService extends Service {

    /**
     * Called for each incoming message.
     *
     * @param from sender of the message
     * @param data the message's key/value pairs
     */
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle data = intent != null ? intent.getExtras() : null;
        if (data == null) {
            data = new Bundle();
        }
        onMessageReceived(data.getString("from"), data);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
