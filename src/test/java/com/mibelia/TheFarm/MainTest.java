/*
 * Robolectric tests that start the app from its launcher intent and check the main screen: the
 * drawer and profile header, the unread badge, the update prompt, the home grid, the app rater,
 * each drawer section, the second screen row, the promo banner, ads and analytics hits, and empty
 * or failed loads. Every test stores a session first and uses the backend shared through
 * AppDriver; answers it overrides are restored with answer(path, null) in finally blocks. idle()
 * runs the main looper in one-second steps with short real sleeps so background requests can come
 * back, and startedScreen() reads the intents the app asked to start without opening them.
 * openRow, pull, tap and tapItem imitate a person's input.
 */
package com.mibelia.TheFarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.Tracker;
import com.mibelia.TheFarm.Adapters.NavigationListAdapter;
import com.mibelia.TheFarm.Customs.TrackerGoogle;
import com.mibelia.TheFarm.GenericViews.GenericGridFragment;
import com.mibelia.TheFarm.GenericViews.GenericListFragment;
import com.mibelia.TheFarm.Retos.Retofoto;
import com.mibelia.TheFarm.Retos.Retohtml5;
import com.mibelia.asymetricgridview.widget.AsymmetricGridView;
import com.mibelia.asymetricgridview.widget.AsymmetricGridViewAdapter;
import com.mibelia.imagesdk.toolbox.ImageMibelia;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mibelia.com.clonesdk.Models.Item;
import mibelia.com.clonesdk.Models.ItemSecondScreen;
import thefarm.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, its drawer sections and the per-screen hooks, run from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /**
     * The home section's item request path, overridden by tests to change the home grid; GALA is
     * the second-screen item's id.
     */
    private static final String HOME = "item/560967c50d8f9b402f758a86";
    private static final String GALA = "5620f1a0c0ffee000000000e";

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final AppDriver app = new AppDriver();
    /**
     * The backend from AppDriver, used to add data, set item fields and override answers.
     */
    private final BackendServer backend = AppDriver.backend();
    private JSONObject login;

    @Before
    public void logIn() {
        // Kept so tests can compare the username and read the userId.
        login = AppDriver.storeSession();
    }

    /** Opens the app as the launcher does: Splash, then Principal with the stored session. */
    private Principal start() {
        // The launcher intent goes through the splash screen; once settled, the top screen has to
        // be Principal.
        Activity a = app.launch(ctx.getPackageManager().getLaunchIntentForPackage("com.mibelia.TheFarm"));
        assertEquals(Principal.class, a.getClass());
        return (Principal) a;
    }

    @Test
    public void startLoggedInShowsTheDrawerWithTheUserAndHome() throws Exception {
        // The profile photo URL is stored under "urlimg" before start, so the header's
        // ImageMibelia loads it.
        ctx.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putString("urlimg", "https://farm-api.example/static/me.png").commit();
        Principal p = start();

        ListView nav = (ListView) p.findViewById(R.id.left_drawer);
        // The drawer list has a header, so its adapter is a HeaderViewListAdapter, and the wrapped
        // adapter has one row per entry of the locations array.
        HeaderViewListAdapter rows = (HeaderViewListAdapter) nav.getAdapter();
        assertTrue(rows.getWrappedAdapter() instanceof NavigationListAdapter);
        assertEquals(p.getResources().getStringArray(R.array.locations).length, rows.getWrappedAdapter().getCount());
        // Position 2 counts the header as 0, so this is the wrapped adapter's second row.
        assertEquals("Segunda pantalla", rows.getItem(2));
        assertEquals(login.getJSONObject("user").getString("username"),
                ((TextView) p.findViewById(R.id.nombre)).getText().toString());
        // The image view's private url field is read by reflection to confirm which URL it was
        // given.
        Field url = ImageMibelia.class.getDeclaredField("url");
        url.setAccessible(true);
        assertEquals("https://farm-api.example/static/me.png", url.get(p.findViewById(R.id.photoProfile)));
        assertTrue(section(p) instanceof Home);
        assertEquals("The Farm", p.getActionBar().getTitle());

        // Logging out elsewhere (Settings) broadcasts this; the main screen closes.
        ctx.sendBroadcast(new Intent("CERRAR_SESION_" + p.getString(R.string.app_name)));
        idle();
        assertTrue(p.isFinishing());
    }

    @Test
    public void unreadBadgeShowsTheServersCountFollowsPushesAndOpensTheCentre() throws Exception {
        String me = login.getJSONObject("user").getString("userId");
        backend.addNotification(me, "Novo jogo", "560a4696fd81353c35cc665b");
        Principal p = start();
        // The badge shows the unread count the server returns, which includes the notification
        // just added.
        assertEquals("2", badge(p).getText().toString());

        // A push or a chat message calls getNotis to refresh the count.
        backend.addNotification(me, "Outro jogo", "560a4696fd81353c35cc665b");
        // getNotis asks the server again, and idle lets the answer arrive before the badge is
        // read.
        p.getNotis();
        idle();
        assertEquals("3", badge(p).getText().toString());

        tap(badge(p));
        // Tapping the badge asks for the notification centre; startedScreen reads that request
        // without opening the screen.
        assertEquals(CentroNotificaciones.class.getName(), startedScreen().getComponent().getClassName());
    }

    @Test
    public void updatePromptOnlyWhenTheServersVersionIsAboveTheApps() throws Exception {
        try {
            // A server version of 1 does not exceed the app's own version, so no prompt appears; 2
            // does exceed it.
            backend.answer("stringGroup/app_version", new JSONObject().put("android_v", 1));
            start();
            assertNull(dialog());

            backend.answer("stringGroup/app_version", new JSONObject().put("android_v", 2));
            // A new driver launches the app again so the version check runs with the new answer.
            new AppDriver().launch(ctx.getPackageManager().getLaunchIntentForPackage("com.mibelia.TheFarm"));
            AlertDialog prompt = dialog();
            assertEquals(ctx.getString(R.string.nueva_version), shadowOf(prompt).getMessage().toString());
            // The prompt cannot be cancelled, so back cannot dismiss it; its positive button opens
            // the store listing URL.
            assertFalse(shadowOf(prompt).isCancelable());
            prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals("https://play.google.com/store/apps/details?id=com.mibelia.TheFarm",
                    startedScreen().getDataString());
        } finally {
            backend.answer("stringGroup/app_version", null);
        }
    }

    @Test
    public void homeGridShowsTheServersItemsAndRefreshesOnPull() throws Exception {
        Principal p = start();
        Home home = (Home) section(p);
        assertTrue(home.grid.getAdapter() instanceof AsymmetricGridViewAdapter);
        assertEquals(6, home.items.size());
        // Two columns: six items in three rows, each cell built by the Adapter<Type>Grid of its item.
        assertEquals(3, home.grid.getAdapter().getCount());
        // The adapter counts rows, yet getItem(0) returns the first item itself.
        assertEquals("Programas", ((Item) home.grid.getAdapter().getItem(0)).getName());
        assertNotNull(find(home.getView(), "Galeria"));

        try {
            // The home item is overridden to hold a single text item; pulling reloads it, replaces
            // the six items with one, and stops the spinner.
            backend.answer(HOME, new JSONObject().put("items", new JSONArray()
                    .put(new JSONObject().put("id", "n1").put("itemType", "Text").put("name", "Novidade").put("text", "Olá"))));
            pull(home.swipeLayout);
            assertEquals(1, home.items.size());
            assertNotNull(find(home.getView(), "Novidade"));
            assertFalse(home.swipeLayout.isRefreshing());
        } finally {
            backend.answer(HOME, null);
        }
    }

    @Test
    public void appRaterAsksAfterEnoughUsesUntilSettingsRatesTheApp() throws Exception {
        SharedPreferences rater = ctx.getSharedPreferences("apprater", 0);
        // With 5 prior launches and a first-launch time of 1 ms, start raises the count to 6
        // without showing a dialog yet.
        rater.edit().putLong("launch_count", 5).putLong("date_firstlaunch", 1).commit();
        Principal p = start();
        assertEquals(6, rater.getLong("launch_count", 0));
        assertNull(dialog());

        Home home = (Home) section(p);
        // Pulling home to refresh is what shows the rater's question; its neutral button resets
        // launch_count to 0.
        pull(home.swipeLayout);
        AlertDialog ask = dialog();
        assertEquals("Avaliar The Farm", shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals(0, rater.getLong("launch_count", -1));

        // The rate cell of Settings writes the same flag; after it, uses are no longer counted.
        openRow(p, 9);
        tap(p.findViewById(R.id.cell_cat1));
        assertTrue(rater.getBoolean("dontshowagain", false));
        // Going back to Home shows that the count stays at 0 once dontshowagain is set.
        p.onBackPressed();
        idle();
        assertTrue(section(p) instanceof Home);
        assertEquals(0, rater.getLong("launch_count", -1));
    }

    @Test
    public void drawerSectionsListTheirItemsOpenThemThroughItemLauncherAndGoBackHome() {
        Principal p = start();
        // Columns: drawer row, expected fragment class, title string, text of the item to tap
        // (null taps the first grid cell), and the screen that item must start.
        Object[][] rows = {
                {3, ExtraGames.class, R.string.animal_publico, "Que animal levas?", Retohtml5.class},
                {4, Videos.class, R.string.videos, "Resumo da semana", VideoDetail.class},
                {5, ExtraGames.class, R.string.games, "Foto do pôr do sol", Retofoto.class},
                {6, Photos.class, R.string.photos, null, PhotoDetail.class},
                {7, Competitor.class, R.string.concursantes, "Ana", CompetitorDetails.class},
                {8, Animais.class, R.string.animals, "Vaca Mimosa", CompetitorDetails.class},
        };
        for (Object[] row : rows) {
            openRow(p, (Integer) row[0]);
            Fragment f = section(p);
            assertEquals(row[1], f.getClass());
            assertEquals(p.getString((Integer) row[2]), p.getActionBar().getTitle());
            // Clears the start requests already queued, so startedScreen returns the one from this
            // tap.
            drainStarted();
            tapItem(f.getView(), (String) row[3]);
            assertEquals(((Class<?>) row[4]).getName(), startedScreen().getComponent().getClassName());
            // Back from a section returns the content to Home before the next row is opened.
            p.onBackPressed();
            idle();
            assertTrue(section(p) instanceof Home);
        }

        // Row 9 shows Opciones; after going back, the profile header (R.id.rl) opens Perfil with
        // its title.
        openRow(p, 9);
        assertTrue(section(p) instanceof Opciones);
        p.onBackPressed();
        tap(p.findViewById(R.id.rl));
        idle();
        assertTrue(section(p) instanceof Perfil);
        assertEquals(p.getString(R.string.perfil), p.getActionBar().getTitle());
    }

    @Test
    public void secondScreenRowOpensTheLiveOneOrSaysThereIsNone() {
        Principal p = start();
        openRow(p, 2);
        // Row 2 starts FolderDetail_SS, and the second-screen item travels in the "item" extra.
        Intent room = startedScreen();
        assertEquals(FolderDetail_SS.class.getName(), room.getComponent().getClassName());
        assertEquals(GALA, ((ItemSecondScreen) room.getSerializableExtra("item")).getId());

        backend.setItemField(GALA, "closed", true);
        try {
            openRow(p, 2);
            Activity none = app.settle();
            assertEquals(NoSecondScreen.class, none.getClass());
            assertEquals("Não há nenhum programa em directo agora. Volta mais tarde!",
                    ((TextView) none.findViewById(R.id.no_items)).getText().toString());
        } finally {
            backend.setItemField(GALA, "closed", false);
        }
    }

    @Test
    public void promoBannerOpensForATagTheServerHasAndNotOn404() {
        Principal p = start();
        // Home's tag has no banner (404): nothing opened over the main screen.
        assertEquals(p, app.top());

        // Row 7's tag has a banner: the banner screen opens, its background tap starts the web
        // screen with the "url" extra, and the banner finishes.
        openRow(p, 7);
        Activity banner = app.settle();
        assertEquals(BanerMegaGuay.class, banner.getClass());
        assertEquals("Vota já", ((TextView) banner.findViewById(R.id.titulo)).getText().toString());
        assertEquals("Escolhe quem fica na quinta.", ((TextView) banner.findViewById(R.id.txt)).getText().toString());
        banner.findViewById(R.id.img_fondo).performClick();
        Intent web = startedScreen();
        assertEquals(WebView.class.getName(), web.getComponent().getClassName());
        assertEquals("https://farm-app.example/votar/index.html", web.getStringExtra("url"));
        assertTrue(banner.isFinishing());
    }

    @Test
    public void adsGoIntoTheMainScreensAdViewAndStatsReachTheTracker() {
        Tracker tracker = TrackerGoogle.getTracker(TrackerGoogle.TrackerName.APP_TRACKER, ctx);
        // The tracker's hit count is recorded first, so only hits made during this test are read.
        int before = tracker.hits.size();
        Principal p = start();
        ViewGroup ads = (ViewGroup) p.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertTrue(ads.getChildAt(0) instanceof AdView);

        openRow(p, 4);
        openRow(p, 7);
        openRow(p, 5);
        // Each section's banner takes the place of the one before
        assertEquals(1, ads.getChildCount());
        List<String> screens = new ArrayList<>();
        // Reads the "&cd" screen-name value of each new hit, in the order the hits were made.
        for (Map<String, String> hit : tracker.hits.subList(before, tracker.hits.size())) screens.add(hit.get("&cd"));
        assertEquals("[Home, Shows, Videos, Famosos, Concorrentes, Jogos]", screens.toString());
    }

    @Test
    public void sectionShowsNoItemsWhenEmptyAndKeepsItsListWhenARefreshFails() throws Exception {
        Principal p = start();
        String games = "item/560a4696fd81353c35cc665b", videos = "item/560a97ebfd81353c35cc66ae";
        try {
            // An empty items list for games makes its grid show no_items and hold no items.
            backend.answer(games, new JSONObject().put("items", new JSONArray()));
            openRow(p, 5);
            GenericGridFragment grid = (GenericGridFragment) section(p);
            assertEquals(View.VISIBLE, grid.no_items.getVisibility());
            assertEquals(0, grid.items.size());

            openRow(p, 4);
            GenericListFragment list = (GenericListFragment) section(p);
            assertEquals(2, list.items.size());
            // The videos list loaded two items first; with a 500 answer, pulling keeps both rows,
            // no_items stays hidden, and the spinner stops.
            backend.answer(videos, 500);
            pull(list.swipeLayout);
            assertEquals(2, list.lv.getAdapter().getCount());
            assertNotNull(find(list.getView(), "Resumo da semana"));
            assertEquals(View.GONE, list.no_items.getVisibility());
            assertFalse(list.swipeLayout.isRefreshing());
        } finally {
            backend.answer(games, null);
            backend.answer(videos, null);
        }
    }

    // ---- helpers ----

    private static Fragment section(Activity p) {
        // The section is whichever fragment is in R.id.fragment_content.
        return p.getFragmentManager().findFragmentById(R.id.fragment_content);
    }

    /** The dialog on screen, if any, leaving out the progress dialogs of requests. */
    private static AlertDialog dialog() {
        // ProgressDialog extends AlertDialog, so it is excluded explicitly; the first other
        // AlertDialog that is showing is returned, or null.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof AlertDialog && !(d instanceof ProgressDialog)) return (AlertDialog) d;
        }
        return null;
    }

    private static TextView badge(Activity p) {
        return (TextView) p.findViewById(R.id.txt_noti);
    }

    /** Taps a row of the drawer (0 is its header) and waits for the section to load. */
    private void openRow(Activity p, int position) {
        ListView nav = (ListView) p.findViewById(R.id.left_drawer);
        // Clicks by position with no view; position 0 is the header.
        nav.performItemClick(null, position, position);
        idle();
    }

    /** Does what the swipe layout does when pulled: calls its refresh listener. */
    private void pull(SwipeRefreshLayout swipe) throws Exception {
        // mListener is private, so it is read by reflection and onRefresh is called directly, with
        // no touch gesture; idle then lets the reload finish.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        idle();
    }

    /** Runs the main looper while background requests come back, without opening new screens. */
    private static void idle() {
        // Eight rounds, each advancing one second of looper time and sleeping 100 ms of real time
        // so background threads can answer, which makes 8 s of looper time and about 0.8 s of
        // waiting; an interrupt is rethrown unchecked.
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The next screen the app asked to start (it is not opened). */
    private Intent startedScreen() {
        // Polls up to 30 times, with an idle() between tries, before failing with "no screen
        // started".
        for (int i = 0; i < 30; i++) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) return next;
            idle();
        }
        throw new AssertionError("no screen started");
    }

    private void drainStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    private static void tap(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    /** Taps the row or grid cell that shows name (null: the first grid cell), as a finger on it would. */
    private static void tapItem(View root, String name) {
        // With a null name, the target is the first cell in the first row of R.id.listView.
        View v = name != null ? find(root, name)
                : ((ViewGroup) ((ViewGroup) root.findViewById(R.id.listView)).getChildAt(0)).getChildAt(0);
        assertNotNull(name, v);
        // Climbs until a view with a click listener is found, or a parent is an AdapterView other
        // than the asymmetric grid, whose cells take their own clicks; in the second case the row
        // is clicked by its position and id.
        for (; ; v = (View) v.getParent()) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
            if (v.getParent() instanceof AdapterView && !(v.getParent() instanceof AsymmetricGridView)) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int pos = list.getPositionForView(v);
                list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                return;
            }
        }
    }

    private static View find(View v, String text) {
        // The first TextView, in depth-first order, with exactly this text, or null when there is
        // none.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
