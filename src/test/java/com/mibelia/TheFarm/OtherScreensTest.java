/*
 * Starts single screens straight from an intent, giving them the extras they read, and checks what
 * they show and what reaches the local backend, chat and Twitter servers that AppDriver runs. Each
 * test begins in stands with a newly stored session; its token signs the test's own HTTP calls,
 * and its autoId keys the backend state that is read back. Taps are followed by app.settle() or
 * waitFor so that queued work, toasts and screen changes are complete before anything is asserted.
 * Folder extras are real Item objects, fetched from the backend and parsed by the folder helper.
 * The Twitter tests pass through signIn, which completes the authorize page over HTTP and hands
 * its redirect to the sign-in WebView.
 */
package com.mibelia.TheFarm;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cocosw.bottomsheet.BottomSheet;
import com.mibelia.TheFarm.Conections.TTimeLineTask;
import com.mibelia.TheFarm.Interfaces.NotificationsInterface;
import com.mibelia.TheFarm.Utilities.TwitterCredentials;
import com.renvetia.twitter.TwitterActivityTimeline;

import mibelia.com.clonesdk.Engine.ItemParseFolder;
import mibelia.com.clonesdk.Models.Item;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import thefarm.twitter.TwitterServer;

import static com.mibelia.TheFarm.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Screens that no screen of the app opens, each started with the extras it reads as a caller
 * would, against the backend, chat and Twitter stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    /**
     * Backend folder ids. PROGRAMS is the folder shown as "Programas", whose list holds two items;
     * DIARY is the folder with a chat room and share text.
     */
    private static final String PROGRAMS = "5620f1a0c0ffee0000000001", DIARY = "5620f1a0c0ffee0000000060";
    /**
     * Set again before each test and used to post tweets before a timeline is launched.
     */
    private static TwitterServer twitter;
    /**
     * Added to the tag in the tag timeline test so its hashtag differs from any tag used before,
     * which keeps the expected count of one tweet from picking up older posts.
     */
    private static int tags;
    /**
     * The Robolectric application, used to build intents and to read strings and preferences.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final AppDriver app = new AppDriver();
    /**
     * Taken from the login in stands: token signs call(), and autoId selects the user in
     * backend().itemFor.
     */
    private String token;
    private int autoId;

    /**
     * Runs before each test, so every test starts from a fresh session and a current Twitter
     * server handle.
     */
    @Before
    public void stands() throws Exception {
        twitter = AppDriver.twitter();
        JSONObject login = AppDriver.storeSession();
        token = login.getString("access_token");
        autoId = login.getJSONObject("user").getInt("autoId");
    }

    @Test
    public void folderTurnsItsAlarmAndFavouriteOnAndTheAlarmsListReloads() throws Exception {
        Activity alarms = app.launch(new Intent(ctx, Alarms.class));
        // With no alarm set yet the empty-state view shows; after the reload at the end it should
        // give way to a row.
        assertEquals(View.VISIBLE, alarms.findViewById(R.id.no_items).getVisibility());
        FolderDetails_NoSS folder = (FolderDetails_NoSS) app.launch(new Intent(ctx, FolderDetails_NoSS.class)
                .putExtra("item", folder(PROGRAMS)));

        // Settled after each tap so the toast being checked belongs to that tap's request and not
        // to the next one.
        folder.findViewById(R.id.avisar).performClick();
        app.settle();
        assertEquals(ctx.getString(R.string.add_alarm), ShadowToast.getTextOfLatestToast());
        folder.findViewById(R.id.favorito).performClick();
        app.settle();
        // The backend's per-user record for the folder shows that both taps reached the server,
        // not just the screen.
        JSONObject state = AppDriver.backend().itemFor(autoId, PROGRAMS);
        assertTrue(state.getBoolean("has_alarm"));
        assertTrue(state.getBoolean("favorite"));

        // Back finishes the folder; Alarms must be on top again, and a first row of "Programas"
        // proves it reloaded rather than kept its empty list.
        folder.onBackPressed();
        assertSame(alarms, app.settle());
        assertEquals("Programas", ((Item) ((ListView) alarms.findViewById(R.id.lista)).getItemAtPosition(0)).getName());
    }

    @Test
    public void alarmOffAndOnAgainTellsNoList() throws Exception {
        // Sets the alarm on the backend before launch, so the screen opens with the alarm on and
        // the first tap turns it off.
        put("/user/me/subscribeAlarm/" + PROGRAMS);
        // One-element array so the anonymous receiver can set a flag the test reads afterwards.
        boolean[] told = {false};
        // Listens on the same action the app sends: the fixed prefix followed by the app name
        // string.
        LocalBroadcastManager.getInstance(ctx).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told[0] = true;
            }
        }, new IntentFilter("UPDATE_LIST_FAV_ALARM" + ctx.getString(R.string.app_name)));
        FolderDetails_NoSS folder = (FolderDetails_NoSS) app.launch(new Intent(ctx, FolderDetails_NoSS.class)
                .putExtra("item", folder(PROGRAMS)));

        folder.findViewById(R.id.avisar).performClick();
        app.settle();
        assertEquals(ctx.getString(R.string.del_alarm), ShadowToast.getTextOfLatestToast());
        // Checked between the two taps to prove the first tap did reach the server before the
        // second one undoes it.
        assertFalse(AppDriver.backend().itemFor(autoId, PROGRAMS).getBoolean("has_alarm"));
        folder.findViewById(R.id.avisar).performClick();
        app.settle();
        folder.onBackPressed();
        app.settle();
        assertTrue(AppDriver.backend().itemFor(autoId, PROGRAMS).getBoolean("has_alarm"));
        // The alarm ends where it started, so leaving the screen must send no list-update
        // broadcast.
        assertFalse(told[0]);
    }

    @Test
    public void refusedAlarmAndFavouriteStayOffAndTheNextTapsTurnThemOn() throws Exception {
        FolderDetails_NoSS folder = (FolderDetails_NoSS) app.launch(new Intent(ctx, FolderDetails_NoSS.class)
                .putExtra("item", folder(PROGRAMS)));
        // The backend answers these two calls with 503 until they are given null again.
        AppDriver.backend().answer("subscribeAlarm", 503);
        AppDriver.backend().answer("favorite", 503);
        try {
            folder.findViewById(R.id.avisar).performClick();
            app.settle();
            assertEquals(ctx.getString(R.string.no_addalarm), ShadowToast.getTextOfLatestToast());
            folder.findViewById(R.id.favorito).performClick();
            app.settle();
            assertEquals(ctx.getString(R.string.no_addfavorite), ShadowToast.getTextOfLatestToast());
            // The latest dialog, shown while a request ran, must be closed after the failure.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Inside finally so a failed assertion still restores normal answers for the rest of
            // the test and later tests.
            AppDriver.backend().answer("subscribeAlarm", null);
            AppDriver.backend().answer("favorite", null);
        }

        // Both taps now succeed, which shows the refused calls left neither flag stuck in a
        // turned-on state on the screen.
        folder.findViewById(R.id.avisar).performClick();
        app.settle();
        folder.findViewById(R.id.favorito).performClick();
        app.settle();
        JSONObject state = AppDriver.backend().itemFor(autoId, PROGRAMS);
        assertTrue(state.getBoolean("has_alarm"));
        assertTrue(state.getBoolean("favorite"));
    }

    @Test
    public void alarmsListOpensTheFolderOfARow() throws Exception {
        put("/user/me/subscribeAlarm/" + PROGRAMS);
        Activity alarms = app.launch(new Intent(ctx, Alarms.class));
        // The subscribed folder fills the list, so the empty-state view is hidden.
        assertEquals(View.GONE, alarms.findViewById(R.id.no_items).getVisibility());

        assertEquals(GridGenericaItems.class, tapRow(alarms, "Programas").getClass());
    }

    @Test
    public void folderWithChatOpensItsChatDrawerWhichBackClosesFirst() throws Exception {
        FolderDetails_NoSS folder = (FolderDetails_NoSS) app.launch(new Intent(ctx, FolderDetails_NoSS.class)
                .putExtra("item", folder(DIARY)));
        // Waits until the screen has joined the DIARY chat room (one member) and built its chat
        // fragment before looking for the button.
        waitFor(() -> AppDriver.chat().members(DIARY) == 1 && folder.frag != null);
        View button = folder.findViewById(R.id.boton_chat);
        assertEquals(View.VISIBLE, button.getVisibility());

        button.performClick();
        // The drawer moves only as its frames are computed, so slide drives it until it is fully
        // open.
        slide(folder, true);
        assertTrue(folder.frag.isShow());
        // The first back closes the chat drawer and leaves the screen open; only the second back
        // finishes it.
        folder.onBackPressed();
        slide(folder, false);
        assertFalse(folder.frag.isShow());
        assertFalse(folder.isFinishing());
        folder.onBackPressed();
        app.settle();
        // Finishing the screen leaves the chat room, so its member count returns to zero.
        waitFor(() -> AppDriver.chat().members(DIARY) == 0);
    }

    @Test
    public void shareOffersTheSendAppsWithTheFoldersText() throws Exception {
        // Registers an app that takes send intents, so the share sheet has an entry at position 0.
        AppDriver.installSendApp();
        Activity folder = app.launch(new Intent(ctx, FolderDetails_NoSS.class).putExtra("item", folder(DIARY)));

        // The share control is found by its visible text or content description, not by id.
        find(folder.getWindow().getDecorView(), ctx.getString(R.string.compartir)).performClick();
        BottomSheet sheet = (BottomSheet) ShadowDialog.getLatestDialog();
        ((AdapterView<?>) sheet.findViewById(R.id.bottom_sheet_gridview)).performItemClick(null, 0, 0);

        // Picking the sheet's first entry starts that app with the folder's share text.
        Intent sent = shadowOf(folder).getNextStartedActivity();
        assertEquals("example.messenger.Share", sent.getComponent().getClassName());
        assertEquals("Segue o diário da quinta https://farm-app.example/diario", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void folderListShowsTheFoldersItemsAndOpensThem() throws Exception {
        Activity list = app.launch(new Intent(ctx, FolderDetail_Lista.class).putExtra("item", folder(PROGRAMS)));
        // PROGRAMS holds two items, each shown as one row.
        assertEquals(2, ((ListView) list.findViewById(R.id.lista)).getCount());

        tapRow(list, "Regras");
        // Tapping an item of the list opens it in a dialog on this screen instead of a new screen.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void folderScreensWithoutAFolderClose() {
        for (Class<? extends Activity> screen : new Class[]{FolderDetails_NoSS.class, FolderDetail_Lista.class}) {
            // Cleared on each round so the toast checked is the one this screen showed, not the
            // previous one.
            ShadowToast.reset();
            app.launch(new Intent(ctx, screen));
            // No screen on top means the screen finished itself during launch because it had no
            // "item" extra.
            assertEquals(null, app.top());
            assertEquals(ctx.getString(R.string.error_info), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void clubListKeepsTheAddedClientsAndEntersOneOnTap() {
        Activity clubs = app.launch(new Intent(ctx, IniciarSesionClubMarca.class));
        for (String club : new String[]{"Clube do Galo", "Clube da Vaca"}) {
            // Each round opens the add screen, types a code and confirms, which must return to the
            // same club list.
            clubs.findViewById(R.id.boton_add_client).performClick();
            Activity add = app.settle();
            ((EditText) add.findViewById(R.id.code)).setText(club);
            add.findViewById(R.id.boton_add).performClick();
            assertSame(clubs, app.settle());
        }
        ListView list = (ListView) clubs.findViewById(R.id.lista);
        // A count of three includes both added clubs, so the second addition did not replace the
        // first.
        assertEquals(3, list.getCount());

        tapRow(clubs, "Clube da Vaca");
        // Tapping a club enters it, and the toast names the club that was tapped.
        assertEquals("Entramos a la App de Clube da Vaca y a disfrutar", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void htWebViewOpensTheSetPageUnderTheSupportBar() throws Exception {
        // A page served by the local backend, so the WebView's load can be checked against a known
        // URL.
        String page = "http://127.0.0.1:" + AppDriver.backend().port() + "/panelcontrol/Prueba_Demo/prueba.html";
        // Set before launch, because the screen takes the URL it opens from this property.
        System.setProperty("thefarm.htwebview.url", page);
        ActionBarActivity ht = (ActionBarActivity) app.launch(new Intent(ctx, HTWebView.class));
        WebView web = (WebView) ht.findViewById(R.id.webview);

        assertEquals("The Farm", ht.getSupportActionBar().getTitle());
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // The object the page script reaches as "HT" is called by reflection, as script would call
        // it, and must report a positive width and height as JSON.
        Object js = shadowOf(web).getJavascriptInterface("HT");
        JSONObject size = new JSONObject((String) js.getClass().getMethod("giveResolution").invoke(js));
        assertTrue(size.getInt("w") > 0 && size.getInt("h") > 0);
        // The support bar's home arrow finishes the screen.
        shadowOf(ht).clickMenuItem(android.R.id.home);
        assertTrue(ht.isFinishing());
    }

    @Test
    public void dailyBonusShowsItsDialogOnlyForPoints() {
        NotificationsInterface principal = (NotificationsInterface) app.launch(new Intent(ctx, Principal.class));
        Dialog before = ShadowDialog.getLatestDialog();
        // Zero points in the third argument must show no bonus dialog, so the latest dialog stays
        // the one seen before.
        principal.notificationsRecieve(2, 0, 0, 3, "2015-10-01", 0, 0);
        assertSame(before, ShadowDialog.getLatestDialog());

        // With 50 points the dialog shows "¡50" plus the points string, and its bonus line uses
        // the day count of 5 from the fourth argument.
        principal.notificationsRecieve(2, 0, 50, 5, "2015-10-01", 0, 0);
        Dialog bonus = ShadowDialog.getLatestDialog();
        assertTrue(bonus.isShowing());
        assertEquals("\u00a150" + ctx.getString(R.string.return_point), ((TextView) bonus.findViewById(R.id.resultado)).getText().toString());
        assertTrue(((TextView) bonus.findViewById(R.id.bono)).getText().toString().startsWith("En los \u00faltimos 5 d\u00edas"));
    }

    @Test
    public void tagTimelineSignsInAndShowsATweetPostedFromIt() throws Exception {
        // A new tag per call, posted to before launch, so the timeline's first load holds exactly
        // one tweet.
        String tag = "horta" + (++tags);
        twitter.tweet("ana_galinha", "Couves novas #" + tag);
        app.launch(new Intent(ctx, TTimeline.class).putExtra("hasTag", tag));
        TTimeline timeline = (TTimeline) signIn("quinta_fan");
        ListView list = (ListView) timeline.findViewById(R.id.lista);
        waitFor(() -> list.getAdapter() != null && list.getCount() == 1);
        // After sign-in the token secret is saved in the "preferences" file, where TTimeLineTask
        // and later screens read it.
        assertFalse(ctx.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("secretTwitter", "").isEmpty());

        // The first menu item opens the tweet screen with its text field already filled with the
        // hashtag and a space.
        shadowOf(timeline).clickMenuItem(0);
        Activity tweet = app.settle();
        EditText text = (EditText) find(tweet.getWindow().getDecorView(), "#" + tag + " ");
        text.append("Ovos frescos");
        find(tweet.getWindow().getDecorView(), ctx.getString(android.R.string.ok)).performClick();
        waitFor(() -> tweet.isFinishing());
        assertSame(timeline, app.settle());

        // Triggers the list's refresh listener as a pull would; the newly posted tweet and the
        // signed-in name must then be among the rows.
        refresh((SwipeRefreshLayout) timeline.findViewById(R.id.swipe_container));
        waitFor(() -> list.getCount() == 2);
        assertNotNull(find(list, "#" + tag + " Ovos frescos"));
        assertNotNull(find(list, "quinta_fan"));
    }

    @Test
    public void olderTweetsOfTheTagComeBackAsOlder() throws Exception {
        app.launch(new Intent(ctx, TTimeline.class).putExtra("hasTag", "farm"));
        Activity timeline = signIn("quinta_fan");
        ListView list = (ListView) timeline.findViewById(R.id.lista);
        waitFor(() -> list.getAdapter() != null && list.getCount() == 10);
        SharedPreferences prefs = ctx.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        TTimeLineTask.TypeTwitts[] type = new TTimeLineTask.TypeTwitts[1];
        // Uses the token and secret saved by the sign-in; the callback's third argument reports
        // which kind of page the task loaded.
        new TTimeLineTask("farm", 10, ctx, prefs.getString("tokenTwitter", ""), prefs.getString("secretTwitter", ""),
                (error, twitts, t) -> type[0] = t).execute(TTimeLineTask.TypeTwitts.OLDS);
        waitFor(() -> type[0] != null);
        assertEquals(TTimeLineTask.TypeTwitts.OLDS, type[0]);
        // Closing the screen clears the task's kept search, as a next screen expects.
        timeline.finish();
        app.settle();
    }

    @Test
    public void hashtagTimelineSignsInAndLoadsTheNextPageAtTheEnd() throws Exception {
        // This screen reads the tag from the "hashtag" extra, unlike TTimeline which reads
        // "hasTag".
        app.launch(new Intent(ctx, TwitterActivityTimeline.class).putExtra("hashtag", "farm"));
        Activity timeline = signIn("quinta_fan");
        ListView list = (ListView) timeline.findViewById(R.id.lista);

        waitFor(() -> list.getAdapter() != null && list.getCount() == 10);
        // Selecting the last of the ten rows reaches the end of the list, which loads the next
        // page and brings the count to twelve.
        list.setSelection(9);
        waitFor(() -> list.getCount() == 12);
        assertEquals("#farm", timeline.getActionBar().getTitle());
        // The highest-numbered tweet is first and the lowest last, so the second page was added
        // below the first.
        assertEquals("Dia 12 na quinta, que gala! #farm", ((twitter4j.Status) list.getItemAtPosition(0)).getText());
        assertEquals("Dia 1 na quinta, que gala! #farm", ((twitter4j.Status) list.getItemAtPosition(11)).getText());
    }

    @Test
    public void refusedSignInLoadsNoTweets() throws Exception {
        app.launch(new Intent(ctx, TTimeline.class).putExtra("hasTag", "farm"));
        // A denied authorization leaves the timeline without an adapter and stores no token.
        Activity timeline = signIn(null);
        assertEquals(null, ((ListView) timeline.findViewById(R.id.lista)).getAdapter());
        assertEquals("", ctx.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("tokenTwitter", ""));

        app.launch(new Intent(ctx, TwitterActivityTimeline.class).putExtra("hashtag", "farm"));
        // The hashtag timeline finishes itself when sign-in is refused.
        assertTrue(signIn(null).isFinishing());
    }

    // ---- helpers ----

    /**
     * The sign-in TwitterCredentials (top) shows: the user fills the stand-in's authorize page
     * (screenName, or Cancel when null) and the WebView is handed the redirect; the screen's result
     * then goes back to the screen below, which is returned.
     */
    private Activity signIn(String screenName) throws Exception {
        // The credentials screen is on top and its caller directly below; the caller is what gets
        // returned.
        TwitterCredentials credentials = (TwitterCredentials) app.top();
        Activity caller = app.under(1);
        // The sign-in WebView is the only view set as the screen's content.
        WebView web = (WebView) ((ViewGroup) credentials.findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        String page = shadowOf(web).getLastLoadedUrl();
        HttpURLConnection c = (HttpURLConnection) new URL(page).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        // Posts the page's own query back as the form body plus the user's choice; for a page
        // ending in ?p=1 and no screen name the body is p=1&deny=1.
        c.getOutputStream().write((page.substring(page.indexOf('?') + 1)
                + (screenName == null ? "&deny=1" : "&allow=1&screen_name=" + screenName)).getBytes(StandardCharsets.UTF_8));
        // Redirects are not followed, so the callback URL is read from the Location header.
        String back = c.getHeaderField("Location");
        // Hands the callback URL to the screen's WebViewClient as if the WebView were navigating
        // there, which lets the screen finish with its result.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, back);
        waitFor(credentials::isFinishing);
        // Lets the caller receive the credentials screen's result before it is returned.
        app.settle();
        return caller;
    }

    /** Runs the drawer's frames, as drawing would, until its right drawer is open (or closed). */
    private static void slide(Activity a, boolean open) throws Exception {
        DrawerLayout drawer = (DrawerLayout) a.findViewById(R.id.drawer_layout);
        waitFor(() -> {
            // Each call advances the drawer's scroller one step, as a drawn frame would.
            drawer.computeScroll();
            // Both must match: during a close the drawer stops counting as open while it is still
            // visible, so both together mean the slide is over.
            return drawer.isDrawerOpen(Gravity.RIGHT) == open && drawer.isDrawerVisible(Gravity.RIGHT) == open;
        });
    }

    /** A pull on the list, as SwipeRefreshLayout reports it. */
    private static void refresh(SwipeRefreshLayout swipe) throws Exception {
        // The listener is a private field of SwipeRefreshLayout, read by reflection; a rename of
        // that field in the support library breaks this helper.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** The folder as API.getFolder gives it to its callers. */
    private Item folder(String id) throws Exception {
        // Fetches the folder's JSON from the backend and parses it with ItemParseFolder, so the
        // screen gets the same kind of Item as from the app.
        return new ItemParseFolder().convertJson(new JSONObject(call("GET", "/item/" + id)));
    }

    private void put(String path) throws Exception {
        call("PUT", path);
    }

    /**
     * Signs the request with the session token; an error status makes getInputStream throw, which
     * fails the test.
     */
    private String call(String method, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppDriver.backend().port()
                + "/api.service.example/api/v1.0" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Bearer " + token);
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        // Copies the body until read returns -1; the buffer is never empty, so read never returns
        // 0 here.
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Taps the list row that shows text; returns the screen on top after it. */
    private Activity tapRow(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        assertNotNull("no '" + text + "' on " + AppDriver.describe(a), v);
        while (!(v.getParent() instanceof ListView)) v = (View) v.getParent();
        ListView list = (ListView) v.getParent();
        int pos = list.getPositionForView(v);
        // Fires the list's item click listener with the row's position and id, as a tap on the row
        // would.
        list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        return app.settle();
    }

    private static View find(View v, String text) {
        // TextViews, buttons included, match on their text and other views on their content
        // description; a view with neither never matches.
        if (text.equals(v instanceof TextView ? ((TextView) v).getText().toString() : v.getContentDescription())) return v;
        // Depth-first search in child order, so the first match in the tree wins.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
