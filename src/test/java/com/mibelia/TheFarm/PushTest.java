/*
 * Drives the app's push handling under Robolectric after a stored login. Some tests launch the
 * main screen and run the registration service it queues. Others hand a JSON payload to the
 * listener service as a RECEIVE intent. The inFront helper sets the single running-process record,
 * so the same push shows a status-bar notification when the process is cached, and a toast with an
 * unread-count refresh when it is foreground. Taps switch to foreground, replay the notification's
 * content intent, and let AppDriver.settle return the screen left on top.
 */
package com.mibelia.TheFarm;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.widget.TextView;

import com.google.android.gms.gcm.GcmPubSub;
import com.mibelia.TheFarm.Gcm.MyGcmListenerService;
import com.mibelia.TheFarm.Gcm.RegistrationIntentService;

import mibelia.com.clonesdk.Models.Item;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import thefarm.backend.BackendServer;

import static com.mibelia.TheFarm.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push registration and push messages (GCM), against the backend and Play services stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Item ids sent as folder_id in payloads; the tests expect the screen a tap opens to carry an
     * Item extra with the same id.
     */
    private static final String ROOM = "5620f1a0c0ffee000000000e", WHAT_I_SAY = "560a4717fd81353c35cc6660";

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final AppDriver app = new AppDriver();
    /**
     * Shared backend from AppDriver; tests read the stored device token from it and set canned
     * answers, so an answer override has to be cleared again.
     */
    private final BackendServer backend = AppDriver.backend();
    private final NotificationManager notes = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Set before each test; deviceToken and addNotification are keyed by this id.
     */
    private String me;

    @Before
    public void logIn() throws Exception {
        me = AppDriver.storeSession().getJSONObject("user").getString("userId");
    }

    @Test
    public void mainScreenRegistersTheDeviceTokenAndTheGlobalTopic() throws Exception {
        start();
        // Launching the main screen only queues a start of the registration service; the shadow
        // returns that queued intent so it can be run by hand below.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());

        // handleIntent runs the service's work on this thread, but the token reaches the backend
        // through a request, so the result is polled for.
        Robolectric.buildIntentService(RegistrationIntentService.class, started).create().handleIntent();
        waitFor(() -> backend.deviceToken(me) != null);
        // The token stored by the backend must map to exactly one subscribed topic,
        // /topics/global.
        assertEquals(Collections.singleton("/topics/global"), GcmPubSub.SUBSCRIPTIONS.get(backend.deviceToken(me)));
    }

    @Test
    public void refusedRegistrationIsLogged() throws Exception {
        // A 503 from the subscribe endpoint; the test passes once the service logs anything under
        // its tag, so the refusal must not escape handleIntent as an exception.
        backend.answer("pushNotification/subscribe", 503);
        try {
            Robolectric.buildIntentService(RegistrationIntentService.class, new Intent(ctx, RegistrationIntentService.class))
                    .create().handleIntent();
            waitFor(() -> !ShadowLog.getLogsForTag("RegIntentService").isEmpty());
        } finally {
            // null removes the override; doing it in finally keeps a timeout from leaking the 503
            // into later tests.
            backend.answer("pushNotification/subscribe", null);
        }
    }

    @Test
    public void pushOutOfFrontNotifiesAndItsTapOpensTheLiveRoom() throws Exception {
        inFront(false);
        // Fields nested under aps inside a 'default' payload: tipo 0 with a folder_id leads to the
        // live room, and data.titulo is expected as the title.
        push("default", new JSONObject().put("aps", new JSONObject().put("alert", "A gala começou")
                .put("tipo", 0).put("folder_id", ROOM).put("data", new JSONObject().put("titulo", "Em directo"))).toString());

        Notification note = shadowOf(notes).getAllNotifications().get(0);
        assertEquals("Em directo", note.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("A gala começou", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Out of front the push gives a notification and no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        Activity room = tap(note);
        assertEquals(FolderDetail_SS.class, room.getClass());
        assertEquals(ROOM, ((Item) room.getIntent().getSerializableExtra("item")).getId());
    }

    @Test
    public void pushForAFolderOpensTheGamesSectionThenTheFolder() throws Exception {
        inFront(false);
        // Payload straight under the aps key with no data.titulo, so the title is expected to fall
        // back to the nueva_notificacion string.
        push("aps", new JSONObject().put("alert", "Novos desafios").put("tipo", 1).put("folder_id", WHAT_I_SAY).toString());

        Notification note = shadowOf(notes).getAllNotifications().get(0);
        assertEquals(ctx.getString(R.string.nueva_notificacion), note.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Activity folder = tap(note);
        assertEquals(GridGenericaItems.class, folder.getClass());
        assertEquals(WHAT_I_SAY, ((Item) folder.getIntent().getSerializableExtra("item")).getId());
        // Besides opening the folder, the tap must leave the main screen showing the ExtraGames
        // fragment under the games title.
        Principal p = Principal.principalActivity;
        assertTrue(p.getFragmentManager().findFragmentById(R.id.fragment_content) instanceof ExtraGames);
        assertEquals(ctx.getString(R.string.games), p.getActionBar().getTitle());
    }

    @Test
    public void pushWithoutTitleShowsNoneOfThePushBefore() throws Exception {
        inFront(false);
        // Two deliveries to one service instance: the first carries a title, the second only an
        // alert.
        Intent first = new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(ctx, MyGcmListenerService.class)
                .putExtra("aps", new JSONObject().put("alert", "A gala começou").put("tipo", 0).put("folder_id", ROOM)
                        .put("data", new JSONObject().put("titulo", "Em directo")).toString());
        Intent second = new Intent(first).putExtra("aps", new JSONObject().put("alert", "Bom dia").toString());
        // startIds 1 and 2 mimic two successive pushes to the running service. The notification at
        // index 0 must then hold the default title with the second text, so no title from the
        // first payload carries over.
        Robolectric.buildService(MyGcmListenerService.class, first).create().startCommand(0, 1)
                .withIntent(second).startCommand(0, 2);

        Notification note = shadowOf(notes).getAllNotifications().get(0);
        assertEquals(ctx.getString(R.string.nueva_notificacion), note.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Bom dia", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void pushInFrontShowsAToastAndRefreshesTheUnreadCount() throws Exception {
        Principal p = start();
        inFront(true);
        // The seeded session starts with one unread notification.
        assertEquals("1", ((TextView) p.findViewById(R.id.txt_noti)).getText().toString());
        // The backend gains its second notification before the push, so the refresh the push
        // triggers reads 2.
        backend.addNotification(me, "Novo jogo", WHAT_I_SAY);
        push("aps", new JSONObject().put("alert", "Novo jogo").put("tipo", 1).put("folder_id", WHAT_I_SAY).toString());

        // Runs the refresh request and the UI updates it posts before the toast and counter are
        // read.
        app.settle();
        assertEquals("Novo jogo", ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(notes).size());
        assertEquals("2", ((TextView) p.findViewById(R.id.txt_noti)).getText().toString());
    }

    // ---- helpers ----

    /** Opens the app as the launcher does; returns the main screen. */
    private Principal start() {
        return (Principal) app.launch(ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName()));
    }

    /** Whether the own process is in front (importance foreground) or in the background (cached). */
    private void inFront(boolean front) {
        // Replaces the shadow ActivityManager's process list with one entry for this package and
        // pid, so a foreground check through the running processes sees only the importance set
        // here.
        ActivityManager.RunningAppProcessInfo own = new ActivityManager.RunningAppProcessInfo(ctx.getPackageName(), Process.myPid(), null);
        own.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(own));
    }

    /** Delivers a push as the push service does: a start of the listener service with the payload as extras. */
    private void push(String key, String payload) {
        // The from extra names the subscribed global topic; the payload goes as a JSON string
        // under the given key.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(ctx, MyGcmListenerService.class)
                .putExtra("from", "/topics/global").putExtra(key, payload);
        // A new service instance for each push, started once with startId 1.
        Robolectric.buildService(MyGcmListenerService.class, intent).create().startCommand(0, 1);
    }

    /** Taps the notification (the app comes to the front) and follows the screens it opens. */
    private Activity tap(Notification note) throws Exception {
        // Foreground first, as a tap brings the app to the front before the opened screens run.
        inFront(true);
        // Fires the PendingIntent as a tap would; settle then follows the started activities and
        // returns the one on top.
        note.contentIntent.send();
        return app.settle();
    }

}
