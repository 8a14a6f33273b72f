package com.mibelia.TheFarm.Gcm;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.mibelia.TheFarm.NotificationsCreator;
import com.mibelia.TheFarm.Principal;
import com.mibelia.TheFarm.Utilities.Utils;
import com.mibelia.TheFarm.Utilities.UtilsSocket;

import org.json.JSONObject;

/**
 * Handles incoming GCM messages. The payload sits under "aps", either at the top level of the
 * bundle or inside a JSON string under "default".
 */
public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";
    private JSONObject jsonPush;
    private int type = -1;
    private String mensaje, folder_id;
    private JSONObject dataPush = new JSONObject();
    private String img = "";
    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {

        // Each push starts from the defaults, so nothing of an earlier push is shown again.
        mensaje = null; type = -1; img = ""; dataPush = new JSONObject(); folder_id = "";
        // Both payload shapes fill the same fields. When "default" is present, the top-level "aps"
        // key is not read.
        if(data.getString("default") != null){
            try {
                JSONObject jsonDefault = new JSONObject(data.getString("default"));
                if(jsonDefault.get("aps") != null) {
                    jsonPush = new JSONObject(jsonDefault.getString("aps"));
                    // "alert" is required, because getString throws when it is missing. Any throw
                    // is caught below, so the keys after it are left unread for that message.
                    mensaje =  jsonPush.getString("alert");
                    // An absent key keeps the default set above.
                    if(!jsonPush.isNull("tipo"))
                        type = jsonPush.getInt("tipo");
                    if(!jsonPush.isNull("img"))
                        img = jsonPush.getString("img");
                    if(!jsonPush.isNull("data"))
                        dataPush = jsonPush.getJSONObject("data");
                    if(!jsonPush.isNull("folder_id"))
                        folder_id = jsonPush.getString("folder_id");
                    else
                        folder_id = "";
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else{
            if(data.getString("aps") != null ) {
                try {
                    jsonPush = new JSONObject(data.getString("aps"));
                    mensaje =  jsonPush.getString("alert");
                    if(!jsonPush.isNull("tipo"))
                        type = jsonPush.getInt("tipo");
                    if(!jsonPush.isNull("img"))
                        img = jsonPush.getString("img");
                    if(!jsonPush.isNull("data"))
                        dataPush = jsonPush.getJSONObject("data");
                    if(!jsonPush.isNull("folder_id"))
                        folder_id = jsonPush.getString("folder_id");
                    else
                        folder_id = "";
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // A push without a readable alert has nothing to show.
        if (mensaje == null)
            return;

        if (!Utils.isAppInBackground(this)) {

            // principalActivity is static and is null when no Principal instance has set it.
            if(Principal.principalActivity != null)
                Principal.principalActivity.getNotis();

            new UtilsSocket.DisplayToastSocket(mensaje,jsonPush,this);

        }

        else{
            Principal.cheked = false;
            // A push without these keys gets the defaults: type -1, img "", and an empty
            // dataPush.
            new NotificationsCreator(this).newNotification(mensaje,img,dataPush,folder_id,type);


        }

    }
}
