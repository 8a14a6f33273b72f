/*
 * Fetches a GCM instance-ID token on the IntentService worker thread, passes it to the API's
 * registerC2DM call, and subscribes it to each entry in TOPICS. onHandleIntent runs these steps in
 * order: token, then server registration, then subscriptions. The registration callback only logs
 * a refusal. An exception thrown by the token fetch, the registration call or a subscription is
 * caught and logged in the single catch.
 */
package com.mibelia.TheFarm.Gcm;

import android.app.IntentService;
import android.app.ProgressDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import mibelia.com.clonesdk.Api.API;
import mibelia.com.clonesdk.Interfaces.CallbackGenericJson;

import java.io.IOException;

import org.json.JSONObject;

public class RegistrationIntentService extends IntentService {
    private static final String TAG = "RegIntentService";
    /**
     * Each entry becomes a "/topics/<name>" subscription, so the single entry "global" subscribes
     * the token to "/topics/global".
     */
    private static final String[] TOPICS = {"global"};
    private static final String senderID = "YOUR_GCM_SENDER_ID";

    /**
     * IntentService needs a no-argument constructor, and TAG becomes the name of its worker
     * thread.
     */
    public RegistrationIntentService() {
        super(TAG);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        PreferenceManager.getDefaultSharedPreferences(this);
        String token;
        try {
                InstanceID instanceID = InstanceID.getInstance(this);
                // On a failure here neither the server registration nor the topic subscriptions
                // happen; it is logged, and the next start of the main screen tries again.
                token = instanceID.getToken(senderID,GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            sendRegistrationToServer(token);
            // Reached only when getToken and registerC2DM returned without throwing.
            subscribeTopics(token);
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
        }
    }

    private void sendRegistrationToServer(String token) {
        API api = new API();
        // The fixed id "me" is sent with every token.
        String id = "me";
        // A refused registration is only logged; the next start of the main screen tries again.
        api.registerC2DM(this.getApplication().getApplicationContext(), id, token, new CallbackGenericJson() {
            @Override
            public void genericJson(JSONObject jsonObject, boolean ok, ProgressDialog progressDialog) {
                if (!ok)
                    Log.d(TAG, "Failed to register the token: " + jsonObject);
            }
        });
    }

    /**
     * An IOException from one topic leaves this loop, so later topics are not subscribed on that
     * run.
     */
    private void subscribeTopics(String token) throws IOException {
        for (String topic : TOPICS) {
            GcmPubSub pubSub = GcmPubSub.getInstance(this);
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }
}
