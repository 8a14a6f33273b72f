package com.mibelia.TheFarm.Customs;

import android.app.Activity;

import com.mibelia.TheFarm.Principal;
import com.mibelia.TheFarm.Utilities.Utils;
import com.mibelia.TheFarm.Utilities.WSChatObserver;

/**
 * Base of list screens that share the chat socket, like ActivityChatABS: leaving the app drops
 * the socket. Unlike ActivityChatABS there is no banner and stats chain in onCreate, because the
 * subclasses send their own.
 */
public class ListActivityChatABS extends Activity {

    @Override
    public void onStop() {
        // Same test as ActivityChatABS: only when the app is going to the background.
        if (Utils.isAppInBackground(this)) {
            Principal.salgoApp = true;

            if (WSChatObserver.chatConected) {
                WSChatObserver.sharedInstance(this).disconnect();
            }
        }

        super.onStop();
    }
}
