package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Google Play services' GcmPubSub (not served). Nothing goes to a server:
 * subscribe records the topic under its token in memory, where it can be observed.
 */
public class GcmPubSub {

    private static final GcmPubSub INSTANCE = new GcmPubSub();

    /** Subscribed topics per registration token. */
    public static final Map<String, Set<String>> SUBSCRIPTIONS = new HashMap<>();

    public static GcmPubSub getInstance(Context context) {
        return INSTANCE;
    }

    public void subscribe(String token, String topic, Bundle extras) throws IOException {
        synchronized (SUBSCRIPTIONS) {
            Set<String> topics = SUBSCRIPTIONS.get(token);
            if (topics == null) {
                topics = new LinkedHashSet<>();
                SUBSCRIPTIONS.put(token, topics);
            }
            topics.add(topic);
        }
    }
}
