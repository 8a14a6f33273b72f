/*
 * Tests the live room screen, FolderDetail_SS, against the HTTP backend and socket chat server
 * that AppDriver provides. Each test logs in and usually opens the room from the main screen's
 * drawer, waiting until the chat server counts a member. It then sends socket events from the
 * server side and polls with waitFor until the screen's items, dialogs, toasts or views reflect
 * them. Backend and chat state a test changes, such as the closed flag, lock fields or chat-open
 * state, is reset in finally blocks, because the backend and chat server are shared. Helpers read
 * the room's public items list, tap views found by text, and count countdown callbacks in the main
 * looper's queue.
 */
package com.mibelia.TheFarm;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cocosw.bottomsheet.BottomSheet;
import com.mibelia.TheFarm.Customs.BCTimer;
import com.mibelia.TheFarm.Objects.MensajeChat;
import com.mibelia.TheFarm.Retos.Retohtml5;
import com.mibelia.TheFarm.Utilities.SQLiteHelper;
import com.mibelia.TheFarm.Utilities.TwitterTimelineActivity;
import com.mibelia.TheFarm.Utilities.WSChatObserver;

import mibelia.com.clonesdk.Models.Item;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

import thefarm.chat.ChatServer;

import static com.mibelia.TheFarm.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live second-screen room, its chat and the socket events, against the backend and chat stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class RoomTest {

    /**
     * Item ids from the backend's seed data: the room, four games in it, and a separate games
     * folder.
     */
    private static final String ROOM = "5620f1a0c0ffee000000000e", RACE = "5620f1a0c0ffee0000000010",
            SELFIE = "5620f1a0c0ffee0000000011", ROOSTER = "5620f1a0c0ffee0000000012", WHO = "5620f1a0c0ffee0000000013",
            GAMES = "560a4696fd81353c35cc665b";
    /**
     * Chat server handle, fetched again before each test; events are sent and member counts read
     * through it.
     */
    private static ChatServer chat;
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final AppDriver app = new AppDriver();
    /**
     * The login response's user object; username and userId are read from it later.
     */
    private JSONObject user;
    /**
     * Sent as a Bearer token by play, which talks to the backend outside the app.
     */
    private String token;
    /**
     * Numeric user id that backend itemFor and the chat's validate, kick and private-message
     * events are keyed on.
     */
    private int autoId;

    @Before
    public void stands() throws Exception {
        chat = AppDriver.chat();
        JSONObject login = AppDriver.storeSession();
        token = login.getString("access_token");
        user = login.getJSONObject("user");
        autoId = user.getInt("autoId");
    }

    @Test
    public void drawerRowOpensTheLiveRoomFollowsAndJoinsIt() throws Exception {
        FolderDetail_SS room = openRoom();

        assertEquals("Gala em directo", room.item.getName());
        assertEquals("Corrida de porcos", item(room, RACE).getName());
        // Opening the room through the drawer must also make the user a follower on the backend.
        assertTrue(AppDriver.backend().itemFor(autoId, ROOM).getBoolean("follower"));
        // Exactly one member: this user, joined by opening the room.
        assertEquals(1, chat.members(ROOM));
        assertEquals(View.VISIBLE, room.findViewById(R.id.boton_chat).getVisibility());
    }

    @Test
    public void followBoxUnfollowsAndFollowsAgain() throws Exception {
        FolderDetail_SS room = openRoom();
        View box = room.lv.findViewById(R.id.seguir_reto);

        // Each click flips the follower flag; settle lets the request finish before the backend is
        // read.
        box.performClick();
        app.settle();
        assertFalse(AppDriver.backend().itemFor(autoId, ROOM).getBoolean("follower"));
        box.performClick();
        app.settle();
        assertTrue(AppDriver.backend().itemFor(autoId, ROOM).getBoolean("follower"));
    }

    @Test
    public void backLeavesTheRoom() throws Exception {
        openRoom().onBackPressed();

        assertEquals(Principal.class, app.settle().getClass());
        // Leaving goes over the socket and is not immediate, so the member count is polled down to
        // zero.
        waitFor(() -> chat.members(ROOM) == 0);
    }

    @Test
    public void newGameComesOnTopAndOpensOnContinue() throws Exception {
        FolderDetail_SS room = openRoom();
        // A new html5 poll pushed into the open room with an alert text; a dialog titled with that
        // alert must appear, its button must open Retohtml5, and the poll must sit at index 0 of
        // the room's items.
        chat.newGame(ROOM, new JSONObject().put("id", "5620f1a0c0ffee0000000014").put("itemType", "Poll")
                .put("name", "Quem ganha a corrida?").put("image", "").put("intentos", 1).put("have_intentos", true)
                .put("url_game", "https://farm-app.example/polls/corrida/index.html?p=4")
                .put("extra_data", new JSONObject().put("subtype", "html5").put("game_bg", "https://farm-api.example/static/bg.png")),
                "Nova votação!");

        Dialog offer = waitForDialog("Nova votação!");
        offer.findViewById(R.id.boton).performClick();
        assertEquals(Retohtml5.class, app.settle().getClass());
        assertEquals("Quem ganha a corrida?", room.items.get(0).getName());
    }

    @Test
    public void lockEventsGiveFailedGamesOfTheRoomBack() throws Exception {
        // Three plays of the race with data 0 and one of the poll with -1 are sent before opening,
        // so the room loads the race in state 3.
        for (int i = 0; i < 3; i++) play(RACE, "0");
        play(WHO, "-1");
        FolderDetail_SS room = openRoom();
        assertEquals(3, item(room, RACE).getEstado_usuario());

        // Locking the poll and unlocking the race are sent in that order; only the race is
        // awaited, so the poll's state 2 is checked on the assumption that events are handled in
        // the order sent.
        chat.lockGame(ROOM, WHO, true, "Votação fechada");
        chat.lockGame(ROOM, RACE, false, "Corrida reaberta");
        waitFor(() -> item(room, RACE).getEstado_usuario() == 0);
        assertEquals(2, item(room, WHO).getEstado_usuario());
        // the lock of an open game shows until it is unlocked
        chat.lockGame(ROOM, RACE, true, "Corrida fechada");
        waitFor(() -> item(room, RACE).getEstado_usuario() == 2);
        chat.lockGame(ROOM, RACE, false, "Corrida reaberta");
        waitFor(() -> item(room, RACE).getEstado_usuario() == 0);
    }

    @Test
    public void rowsRedrawnByEventsKeepOneCountdownEach() throws Exception {
        // UTC timestamps with milliseconds and a literal Z, the form the lock dates are written
        // in.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (String id : new String[]{RACE, WHO}) {
            // lock_type 1 with a window from one hour (3600000 ms) to two hours (7200000 ms)
            // ahead, so each of the two rows runs a countdown.
            AppDriver.backend().setItemField(id, "lock_type", 1);
            AppDriver.backend().setItemField(id, "lock_start_date", utc.format(new Date(System.currentTimeMillis() + 3600000)));
            AppDriver.backend().setItemField(id, "lock_end_date", utc.format(new Date(System.currentTimeMillis() + 7200000)));
        }
        try {
            FolderDetail_SS room = openRoom();
            int[] redrawn = {0};
            // Counts adapter change notices; each of the three events below is expected to cause
            // exactly one.
            room.lv.getAdapter().registerDataSetObserver(new DataSetObserver() {
                public void onChanged() { redrawn[0]++; }
            });
            // Each timed row (a game, a poll) is scrolled to the top in turn
            for (String row : new String[]{RACE, WHO}) {
                // setSelection positions include header rows, so the header count is added to the
                // index within items.
                room.lv.setSelection(room.items.indexOf(item(room, row)) + room.lv.getHeaderViewsCount());
                app.settle();
                int running = countdowns();
                assertTrue(running > 0);
                redrawn[0] = 0;
                // Events for another game still redraw the whole list; the count of running
                // countdowns must not grow with the redraws.
                for (int i = 0; i < 3; i++) chat.lockGame(ROOM, ROOSTER, false, "O galo continua");
                waitFor(() -> redrawn[0] == 3);
                app.settle();
                // The row id is the failure message, naming which row gained or lost a countdown.
                assertEquals(row, running, countdowns());
            }
        } finally {
            // lock_type 0 again so later tests see the rows unlocked; the lock dates are left in
            // place.
            for (String id : new String[]{RACE, WHO}) AppDriver.backend().setItemField(id, "lock_type", 0);
        }
    }

    @Test
    public void validationDialogReloadsTheGame() throws Exception {
        FolderDetail_SS room = openRoom();
        // An approved validation of this user's selfie game.
        chat.validate(autoId, SELFIE, true);

        waitForDialog(room.getString(R.string.validacion_realizada)).findViewById(R.id.boton).performClick();
        // The dialog button reloads the game, which must come back in state 1.
        waitFor(() -> item(room, SELFIE).getEstado_usuario() == 1);
    }

    @Test
    public void closingTheRoomShowsTheSummedPoints() throws Exception {
        // Three games validated, worth 20 + 30 + 40 = 90 points in the summary.
        finishTheGames();
        openRoom();
        try {
            chat.closeRoom(ROOM, "A gala terminou");
            // settle runs on each poll, so pending main-looper work goes ahead until the summary
            // screen is on top.
            waitFor(() -> app.settle() instanceof RedesSocialesFinalItems);
            assertSummary(app.top(), 90);
        } finally {
            // The closed flag is reset in case the close event stored it on the backend.
            AppDriver.backend().setItemField(ROOM, "closed", false);
        }
    }

    @Test
    public void aClosedRoomOpensOnItsSummaryWhichATapCloses() throws Exception {
        finishTheGames();
        AppDriver.backend().setItemField(ROOM, "closed", true);
        try {
            // Here the room is reached by tapping its grid cell on the main screen rather than the
            // drawer row.
            Activity principal = app.launch(new Intent(ctx, Principal.class));
            tap(principal.getWindow().getDecorView(), "Gala em directo");
            Activity summary = app.settle();
            assertSummary(summary, 90);

            // A tap anywhere on the summary must lead on to the room screen.
            summary.findViewById(R.id.RootView).performClick();
            assertEquals(FolderDetail_SS.class, app.settle().getClass());
        } finally {
            AppDriver.backend().setItemField(ROOM, "closed", false);
        }
    }

    @Test
    public void shareOffersTheSendAppsWithTheRoomsText() throws Exception {
        // Installs one app that takes send intents, so the sheet must list exactly one entry.
        AppDriver.installSendApp();
        FolderDetail_SS room = openRoom();

        room.item_share.getActionView().performClick();
        BottomSheet sheet = (BottomSheet) ShadowDialog.getLatestDialog();
        AdapterView<?> apps = (AdapterView<?>) sheet.findViewById(R.id.bottom_sheet_gridview);
        assertEquals(1, apps.getAdapter().getCount());
        apps.performItemClick(null, 0, 0);

        Intent sent = shadowOf(room).getNextStartedActivity();
        assertEquals("example.messenger.Share", sent.getComponent().getClassName());
        // Compared exactly, double space included.
        assertEquals("Estou a ver a gala  gala", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void hashtagOpensTheTimelineOfTheRoomsTag() throws Exception {
        FolderDetail_SS room = openRoom();

        room.item_twitter.getActionView().performClick();
        Intent timeline = shadowOf(room).getNextStartedActivity();
        assertEquals(TwitterTimelineActivity.class.getName(), timeline.getComponent().getClassName());
        assertEquals("farm", timeline.getStringExtra("hashtag"));
    }

    @Test
    public void chatShowsTheEchoOfASentLineButSendsNoBlankOne() throws Exception {
        FolderDetail_SS room = openRoom();
        View chatView = room.frag.getView();
        EditText text = (EditText) chatView.findViewById(R.id.chat_text);
        ListView lines = (ListView) chatView.findViewById(R.id.right_drawer);

        // A spaces-only line goes first; only one line may reach the list, and the field must be
        // empty after the real send.
        text.setText("   ");
        chatView.findViewById(R.id.chat_send).performClick();
        text.setText("Olá quinta!");
        chatView.findViewById(R.id.chat_send).performClick();
        // The list may have no adapter until the first echo arrives, hence the null check.
        waitFor(() -> lines.getAdapter() != null && lines.getAdapter().getCount() > 0);

        assertEquals(1, lines.getAdapter().getCount());
        MensajeChat line = (MensajeChat) lines.getAdapter().getItem(0);
        assertEquals("Olá quinta!", line.getFrase());
        assertEquals(user.getString("username"), line.getNombrePersona());
        assertEquals("", text.getText().toString());
    }

    @Test
    public void kickedUserIsRefusedSending() throws Exception {
        FolderDetail_SS room = openRoom();
        chat.kickUser(ROOM, autoId);
        // The kick is seen through the baneado preference turning 1; sending afterwards must be
        // refused with the baneado toast.
        waitFor(() -> ctx.getSharedPreferences("preferences", Context.MODE_PRIVATE).getInt("baneado", 0) == 1);

        View chatView = room.frag.getView();
        ((EditText) chatView.findViewById(R.id.chat_text)).setText("Deixem-me falar");
        chatView.findViewById(R.id.chat_send).performClick();
        assertEquals(room.getString(R.string.baneado), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adminMessageIsPinnedAndTakenDown() throws Exception {
        View chatView = openRoom().frag.getView();
        TextView message = (TextView) chatView.findViewById(R.id.mensaje);

        chat.adminMessage(ROOM, "Votações abertas até às 23h");
        waitFor(() -> message.getText().toString().equals("Votações abertas até às 23h"));
        assertEquals("A Quinta", ((TextView) chatView.findViewById(R.id.name)).getText().toString());
        // A null admin message must take the pinned box down, hiding listfriends.
        chat.adminMessage(ROOM, null);
        waitFor(() -> chatView.findViewById(R.id.listfriends).getVisibility() == View.GONE);
    }

    @Test
    public void chatClosedOnJoinOpensAndClosesAgain() throws Exception {
        // The chat is closed before joining, so the room must hide its chat button and show the
        // no_chat toast.
        chat.setChatOpen(ROOM, false);
        try {
            FolderDetail_SS room = openRoom();
            View button = room.findViewById(R.id.boton_chat);
            waitFor(() -> button.getVisibility() == View.GONE);
            assertEquals(room.getString(R.string.no_chat), ShadowToast.getTextOfLatestToast());

            chat.setChatOpen(ROOM, true);
            waitFor(() -> button.getVisibility() == View.VISIBLE);
            chat.setChatOpen(ROOM, false);
            waitFor(() -> button.getVisibility() == View.GONE);
        } finally {
            chat.setChatOpen(ROOM, true);
        }
    }

    @Test
    public void privateMessageIsStoredAndShown() throws Exception {
        app.launch(new Intent(ctx, Principal.class));
        // Events sent before the socket is connected would not be seen, so the static chatConected
        // flag is awaited first.
        waitFor(() -> WSChatObserver.chatConected);

        chat.privateMessage(1001, autoId, "Olá vizinho");
        // Toast text is the sender's name, "dice: " and the text; the sender 1001 must also end up
        // stored in SQLite.
        waitFor(() -> "demo dice: Olá vizinho".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(SQLiteHelper.sharedHelper(ctx).getUser(new String[]{"1001"}));
    }

    @Test
    public void alertsWithNoRoomOpenAreToastedWhileTheAppIsInFront() throws Exception {
        app.launch(new Intent(ctx, Principal.class));
        waitFor(() -> WSChatObserver.chatConected);

        chat.poster("Prova surpresa às 22h");
        waitFor(() -> "Prova surpresa às 22h".equals(ShadowToast.getTextOfLatestToast()));
        chat.newChallenge(GAMES, "Novo desafio nos Jogos");
        waitFor(() -> "Novo desafio nos Jogos".equals(ShadowToast.getTextOfLatestToast()));
        chat.newGame(ROOM, new JSONObject().put("id", "5620f1a0c0ffee0000000015").put("itemType", "Poll")
                .put("name", "Qual o melhor ovo?").put("extra_data", new JSONObject().put("subtype", "html5")), "Nova votação!");
        // With no room open, the new game is toasted as the fixed text "Novo Teste" rather than
        // its alert.
        waitFor(() -> "Novo Teste".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void alertsBecomeNotificationsWhileTheAppIsNotInFront() throws Exception {
        app.launch(new Intent(ctx, Principal.class));
        waitFor(() -> WSChatObserver.chatConected);
        // The process is marked cached after launch, so alerts go to the notification tray.
        ActivityManager.RunningAppProcessInfo own = new ActivityManager.RunningAppProcessInfo(ctx.getPackageName(), Process.myPid(), null);
        own.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(own));

        chat.newChallenge(GAMES, "Novo desafio nos Jogos");
        NotificationManager notes = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(notes).size() == 1);
        Notification note = shadowOf(notes).getAllNotifications().get(0);
        assertEquals("Novo desafio nos Jogos", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // No toast at all is shown for the alert.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    /** Principal, drawer row "second screen": the live room of the seed, joined. */
    private FolderDetail_SS openRoom() throws Exception {
        Activity principal = app.launch(new Intent(ctx, Principal.class));
        // Drawer row 2 leads to the live room.
        shadowOf((ListView) principal.findViewById(R.id.left_drawer)).performItemClick(2);
        FolderDetail_SS room = (FolderDetail_SS) app.settle();
        waitFor(() -> chat.members(ROOM) > 0);
        return room;
    }

    private static Dialog waitForDialog(String title) throws Exception {
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Only the latest dialog is checked: it must be showing and its titulo view must hold
            // the given title, so an older matching dialog under a newer one is not found.
            return d != null && d.isShowing() && d.findViewById(R.id.titulo) != null
                    && ((TextView) d.findViewById(R.id.titulo)).getText().toString().equals(title);
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Countdown steps waiting on the main looper: one for each countdown that runs. */
    private static int countdowns() throws Exception {
        // Reads the framework's private head field of the message queue and each message's next
        // link to walk the pending messages of the main looper.
        Field head = MessageQueue.class.getDeclaredField("mMessages"), next = Message.class.getDeclaredField("next");
        head.setAccessible(true);
        next.setAccessible(true);
        int n = 0;
        for (Message m = (Message) head.get(Looper.getMainLooper().getQueue()); m != null; m = (Message) next.get(m)) {
            // Callbacks whose class name starts with BCTimer's name, so BCTimer's nested and
            // anonymous classes count too.
            if (m.getCallback() != null && m.getCallback().getClass().getName().startsWith(BCTimer.class.getName())) n++;
        }
        return n;
    }

    private static Item item(FolderDetail_SS room, String id) {
        for (Item i : room.items) if (i.getId().equals(id)) return i;
        throw new AssertionError("no item " + id);
    }

    /** The three games of the room done, as the control room and the user left them: 20 + 30 + 40 points. */
    private void finishTheGames() throws Exception {
        // Validated value 1 for the race, selfie and rooster games.
        for (String game : new String[]{RACE, SELFIE, ROOSTER}) AppDriver.backend().setValidated(user.getString("userId"), game, 1);
    }

    private static void assertSummary(Activity summary, int points) {
        assertEquals(RedesSocialesFinalItems.class, summary.getClass());
        // Expected text is has_ganado, the points and puntos joined by single spaces, such as
        // has_ganado + " 90 " + puntos.
        assertEquals(summary.getString(R.string.has_ganado) + " " + points + " " + summary.getString(R.string.puntos),
                ((TextView) summary.findViewById(R.id.txt_puntos)).getText().toString());
    }

    /** The user's play, as a challenge screen sends it. */
    private void play(String id, String data) throws Exception {
        // setDoOutput below makes this a POST to the backend's Play endpoint for the game on its
        // local port.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppDriver.backend().port()
                + "/api.service.example/api/v1.0/action/Play/" + id).openConnection();
        c.setRequestProperty("Authorization", "Bearer " + token);
        c.setDoOutput(true);
        // Form body such as interactionData=0; the backend must answer 200.
        c.getOutputStream().write(("interactionData=" + data).getBytes(StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
    }

    /** Taps the grid cell that shows text, as a finger on it would. */
    private static void tap(View root, String text) {
        View v = find(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    private static View find(View v, String text) {
        // Depth-first in child order; the first TextView whose text equals the given text wins,
        // and null comes back when none does.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
