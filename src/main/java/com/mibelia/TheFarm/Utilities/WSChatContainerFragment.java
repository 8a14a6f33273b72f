/*
 * Declares the same empty handlers and callback interfaces as the list-view container, but on an
 * android.app.Fragment base, so a fragment can take the same event calls. Every method is a no-op
 * and channel returns an empty string, so subclasses override only what they use.
 */
package com.mibelia.TheFarm.Utilities;

import android.app.Fragment;

import com.mibelia.TheFarm.Objects.Amigo;

import org.json.JSONObject;

public class WSChatContainerFragment extends Fragment {

    public interface WSChatContainerInterface {
        void connectionWithCallback();
    }

    public interface WSChatContainerInterfaceUserData {
        void connectionWithUserData(String action, Amigo userPerson);
    }

     public void awake(){}
     public void new_msg(JSONObject data){}
     public void new_msgs(JSONObject obj){}
     public void state_msg(JSONObject obj){}
     public void friend_status(JSONObject obj){}
     public void new_badges(JSONObject obj){}
     public void lock(JSONObject obj){}
     public void close_ss(JSONObject obj){}
     public void new_prueba(JSONObject obj){}
     public void new_reto(JSONObject obj){}
     public void unlock(JSONObject obj){}

     /**
      * Always returns an empty string and ignores both ids.
      */
     public String channel(String user_id,String friend_id){
         return "";
     }

    /**
     * Neither method keeps or calls the callback it is given, so a subclass must override them to
     * react.
     */
    public void openWithCallback(WSChatContainerInterface cb){}
    public void connectionWithUserDataCallback(WSChatContainerInterfaceUserData cb){}

     public void join_room_status(JSONObject obj) {
     }
     public void msg_room_get(JSONObject obj) {
     }
     public void cartel_socket(JSONObject msg){
     }
     public void item_validation(JSONObject obj){
     }

     public void desbloqueo_prueba(JSONObject obj){
     }
     public void bloqueo_prueba(JSONObject obj){
     }

     public void msg_admin(JSONObject obj){
     }

     public void kickUser(JSONObject obj){
     }
    public void open_room(JSONObject obj){}

    public void close_room(JSONObject obj){}
}
