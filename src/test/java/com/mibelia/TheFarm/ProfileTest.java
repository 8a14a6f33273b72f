/*
 * Drives the profile, favourites, badges, recent activity, notifications, settings and bug report
 * screens, reached from the launched app's main screen after a new session is stored. Backend
 * state is seeded first, either by send, which posts plays and favourites as the user, or by
 * backend() setters; the screens are then opened through the drawer and their fragments, lists and
 * dialogs are read. Gallery and camera answers are JPEG files written by jpeg and fed back through
 * receiveResult, and uploads are checked by downloading the stored URL. Backend errors forced with
 * answer(name, status) are reset in finally blocks so later steps run against normal answers.
 */
package com.mibelia.TheFarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mibelia.TheFarm.Customs.TrackerGoogle;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import mibelia.com.clonesdk.Models.Item;
import mibelia.com.clonesdk.Models.ItemLink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile, favourites, badges, activity, notifications, settings and bug report, from the running app. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Backend item ids: two games that are played, an item validated for a badge, and a video and
     * an inhabitant that become favourites.
     */
    private static final String ORDENHA = "5620f1a0c0ffee0000000041", SALTA = "5620f1a0c0ffee0000000043",
            SELFIE = "5620f1a0c0ffee0000000011", VIDEO = "5620f1a0c0ffee0000000020", ANA = "5620f1a0c0ffee0000000030";

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final AppDriver app = new AppDriver();
    /**
     * login holds the username and access token; userId is what the backend setters and checks
     * take.
     */
    private JSONObject login;
    private String userId;

    /**
     * Runs before each test, so each one starts with a newly stored session.
     */
    @Before
    public void logIn() throws Exception {
        login = AppDriver.storeSession();
        userId = login.getJSONObject("user").getString("userId");
    }

    @Test
    public void profileShowsTheUserAndOpensFavouritesBadgesAndActivity() throws Exception {
        // One passing play and two failing ones (interactionData -1), which the profile list shows
        // as activity rows.
        send("action/Play/" + ORDENHA, "interactionData=30");
        send("action/Play/" + SALTA, "interactionData=-1");
        send("action/Play/" + SALTA, "interactionData=-1");
        Activity main = openProfile();
        View perfil = section(main).getView();

        assertEquals(login.getJSONObject("user").getString("username"), text(perfil, R.id.nombre));
        assertEquals("15pts", text(perfil, R.id.puntos));
        assertEquals("1", text(perfil, R.id.logros));
        assertEquals("0", text(perfil, R.id.favoritos));
        // Rows read as ItemLink texts, with header and footer rows skipped by rows().
        List<String> rows = new ArrayList<>();
        for (Item i : rows(list(perfil))) rows.add(((ItemLink) i).getText());
        // Most recent first: the two later failed plays lead, then the first play and the badge it
        // earned.
        assertEquals("[Not passed: Salta a cerca, Not passed: Salta a cerca, Passed: Ordenha, New badge: Primeiro jogo]", "" + rows);

        perfil.findViewById(R.id.ll_favoritos).performClick();
        Activity favs = app.settle();
        // The favourites screen, with nothing starred, shows the empty-state text as an indented
        // line of its description.
        assertTrue(AppDriver.describe(favs), AppDriver.describe(favs).contains("\n  No hay contenido"));
        back(favs);
        perfil.findViewById(R.id.ll_logros).performClick();
        opens(Badges.class);
        // The footer of the profile's activity list opens the full recent activity screen.
        footer(list(perfil)).performClick();
        opens(ActividadReciente.class);
    }

    @Test
    public void aGalleryPhotoIsCroppedUploadedAndShownInTheDrawer() throws Exception {
        Activity main = openProfile();
        ((Perfil) section(main)).img.performClick();
        // The first button of the photo dialog picks from the gallery.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.boton1).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery answers with a picture of its own.
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/farm.jpg");
        photo.getParentFile().mkdirs();
        // A 640x480 picture, so the 300-pixel width checked below shows it was cropped and scaled.
        jpeg(new FileOutputStream(photo), 640, 480);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Settled twice so that work started by the first round, such as the upload after the
        // crop, also runs.
        app.settle();
        app.settle();

        String url = prefs().getString("urlimg", "");
        assertTrue(url, url.contains("/static/profile/"));
        // The drawer's image view holds the same URL, read from its private "url" field.
        assertEquals(url, ReflectionHelpers.getField(Principal.img_menu, "url"));
        assertEquals(300, ImageIO.read(new ByteArrayInputStream(download(url))).getWidth());

        // A next photo that the server refuses: the upload's dialog goes away and the first photo stays.
        ((Perfil) section(main)).img.performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.boton1).performClick();
        pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // The upload now gets a 500 until the finally block gives null again.
        AppDriver.backend().answer("updateProfileImage", 500);
        try {
            shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            app.settle();
            app.settle();
        } finally {
            AppDriver.backend().answer("updateProfileImage", null);
        }
        // Every dialog shown in the test, the upload's included, must be closed after the refusal.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
        // The stored URL is still the first photo's.
        assertEquals(url, prefs().getString("urlimg", ""));
    }

    @Test
    public void theProfilePhotoIsDownloadedOnceAndThenShownFromTheCache() throws Exception {
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        jpeg(photo, 60, 60);
        AtomicInteger downloads = new AtomicInteger();
        // A local server on a free port that counts every request for the photo.
        HttpServer photos = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        photos.createContext("/", ex -> {
            downloads.incrementAndGet();
            ex.sendResponseHeaders(200, photo.size());
            ex.getResponseBody().write(photo.toByteArray());
            ex.close();
        });
        photos.start();
        try {
            // Written with commit before launch, so the profile reads this URL when it opens.
            prefs().edit().putString("urlimg", "http://127.0.0.1:" + photos.getAddress().getPort() + "/me.jpg").commit();
            Activity main = openProfile();
            AppDriver.waitFor(() -> loaded(main, R.id.photoProfile) && loaded(main, R.id.photoPr) && loaded(main, R.id.photoProfileGrande));
            // The number of downloads after the first showing; opening the profile again must not
            // raise it.
            int first = downloads.get();
            main.findViewById(R.id.left_drawer).findViewById(R.id.rl).performClick();
            app.settle();
            AppDriver.waitFor(() -> loaded(main, R.id.photoPr) && loaded(main, R.id.photoProfileGrande));
            assertEquals(first, downloads.get());
        } finally {
            // In finally so the port is freed even when an assertion fails.
            photos.stop(0);
        }
    }

    /** Whether the image view shows a picture that Picasso loaded, not its placeholder. */
    private static boolean loaded(Activity a, int id) {
        // Compared by simple name, because Picasso's drawable class can't be referenced from here;
        // any other drawable counts as not loaded.
        return ((ImageView) a.findViewById(id)).getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
    }

    @Test
    public void aCameraPhotoIsCroppedFromTheFileTheCameraWrote() throws Exception {
        // Registers a provider for the MediaStore authority, so the output URI the camera intent
        // carries can be opened and written.
        Robolectric.setupContentProvider(AppDriver.MediaStoreStandIn.class, MediaStore.AUTHORITY);
        Activity main = openProfile();
        ((Perfil) section(main)).img.performClick();
        // The second button of the photo dialog opens the camera.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.boton2).performClick();
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera writes its shot where the intent asked and answers without data.
        jpeg(ctx.getContentResolver().openOutputStream((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), 120, 90);
        // No data intent, so the screen must take the shot from the file it asked the camera to
        // write.
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        app.settle();
        app.settle();

        byte[] uploaded = download(prefs().getString("urlimg", ""));
        // The 120x90 shot is uploaded scaled to 300 pixels high.
        assertEquals(300, ImageIO.read(new ByteArrayInputStream(uploaded)).getHeight());
    }

    @Test
    public void favouritesShowVideoAndInhabitantTabsAndReloadWhenOneIsRemoved() throws Exception {
        // Stars the video and the inhabitant, and plays four failing games so the profile list has
        // rows to reload.
        send("user/me/favorite", "itemId=" + VIDEO);
        send("user/me/favorite", "itemId=" + ANA);
        for (int i = 0; i < 4; i++) send("action/Play/" + SALTA, "interactionData=-1");
        Activity main = openProfile();
        View perfil = section(main).getView();
        perfil.findViewById(R.id.ll_favoritos).performClick();
        Activity favs = app.settle();

        // The tab strip's first child holds one text view per tab, in pager order.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) favs.findViewById(R.id.sliding_tabs)).getChildAt(0);
        assertEquals("Vídeos", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Habitantes", ((TextView) tabs.getChildAt(1)).getText().toString());
        ListView videos = list(page(favs, VideosFragment.class).getView());
        assertEquals("Resumo da semana", rows(videos).get(0).getName());
        // Tapping the second tab moves the pager to page 1.
        tabs.getChildAt(1).performClick();
        app.settle();
        assertEquals(1, ((ViewPager) favs.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("Ana", rows(list(page(favs, CompetitorFragment.class).getView())).get(0).getName());

        // Un-starring the video sends UPDATE_LIST_FAV_ALARM: the tabs and the profile reload.
        videos.getChildAt(0).findViewById(R.id.star).performClick();
        app.settle();
        // The video tab empties while the inhabitant tab keeps its row, so both pages reloaded.
        assertEquals(0, rows(list(page(favs, VideosFragment.class).getView())).size());
        assertEquals("Ana", rows(list(page(favs, CompetitorFragment.class).getView())).get(0).getName());
        back(favs);
        // The profile's favourites count dropped to the one favourite left.
        assertEquals("1", text(perfil, R.id.favoritos));
        assertEquals(4, rows(list(perfil)).size());
        // footer asserts exactly one footer, so the profile's reload did not add a second one.
        footer(list(perfil));
    }

    @Test
    public void removingTheLastFavouriteEmptiesItsTab() throws Exception {
        send("user/me/favorite", "itemId=" + VIDEO);
        Activity main = openProfile();
        section(main).getView().findViewById(R.id.ll_favoritos).performClick();
        Activity favs = app.settle();
        list(page(favs, VideosFragment.class).getView()).getChildAt(0).findViewById(R.id.star).performClick();
        app.settle();
        View videos = page(favs, VideosFragment.class).getView();
        assertEquals(0, rows(list(videos)).size());
        // With its last row gone the tab shows its empty-state view.
        assertEquals(View.VISIBLE, videos.findViewById(R.id.no_items).getVisibility());
    }

    @Test
    public void badgesShowThreeToARowAndOpenTheirDetail() throws Exception {
        send("action/Play/" + ORDENHA, "interactionData=30");
        // Marks the SELFIE item validated once for the user, which brings the "Fotógrafo" badge to
        // half.
        AppDriver.backend().setValidated(userId, SELFIE, 1);
        Activity main = openProfile();
        section(main).getView().findViewById(R.id.ll_logros).performClick();
        Activity badges = app.settle();

        // The badge list's first row holds up to three badge cells side by side.
        ViewGroup row = (ViewGroup) list(badges.getWindow().getDecorView(), R.id.listView).getChildAt(0);
        assertEquals(3, row.getChildCount());
        assertEquals("Fotógrafo", text(row.getChildAt(1), R.id.textoEvento));
        row.getChildAt(1).performClick();
        Activity detail = app.settle();
        assertEquals(BadgesDetails.class, detail.getClass());
        assertEquals("Llevas un 50 por ciento del logro Fotógrafo", text(detail.getWindow().getDecorView(), R.id.titulo));
        // The detail's principal button returns to the badges screen.
        detail.findViewById(R.id.principal).performClick();
        assertEquals(Badges.class, app.settle().getClass());
    }

    @Test
    public void recentActivityLoadsEveryPageAsTheListScrolls() throws Exception {
        // Twenty-five plays, more than one page of recent activity.
        for (int i = 0; i < 25; i++) send("action/Play/" + SALTA, "interactionData=-1");
        Activity main = openProfile();
        footer(list(section(main).getView())).performClick();
        Activity activity = app.settle();
        assertEquals(ActividadReciente.class, activity.getClass());

        ListView lv = list(activity.getWindow().getDecorView());
        List<Item> rows = scrollToTheEnd(lv);
        HashSet<String> ids = new HashSet<>();
        for (Item i : rows) ids.add(i.getId());
        // Counting distinct ids checks that each of the 25 plays arrived; a page loaded twice
        // would not change this count.
        assertEquals(25, ids.size());
    }

    @Test
    public void recentActivityLoadsAFailedPageWhenTheEndIsReachedAgain() throws Exception {
        for (int i = 0; i < 25; i++) send("action/Play/" + SALTA, "interactionData=-1");
        Activity main = openProfile();
        footer(list(section(main).getView())).performClick();
        ListView lv = list(app.settle().getWindow().getDecorView());
        // Reaching the end loads the second page before the failing answer is set.
        lv.setSelection(lv.getCount() - 1);
        app.settle();
        try {
            // The next page request gets a 503 until the finally block gives null again.
            AppDriver.backend().answer("user/me/activity", 503);
            lv.setSelection(lv.getCount() - 1);
            app.settle();
        } finally {
            AppDriver.backend().answer("user/me/activity", null);
        }
        // The failed page added no rows.
        assertEquals(20, lv.getCount());
        // Moves away from the end so that scrolling there again counts as a new arrival and
        // retries the failed page.
        lv.setSelection(0);
        app.settle();
        assertEquals(25, scrollToTheEnd(lv).size());
    }

    @Test
    public void tappingAnUnreadNotificationMarksItReadAndOpensItsItem() throws Exception {
        // Ten notifications plus the welcome one the new user already has make the badge show 11.
        for (int i = 0; i < 10; i++) AppDriver.backend().addNotification(userId, "Novo logro " + i, "5620f1a0c0ffee0000000051");
        Activity main = start();
        assertEquals("11", text(main.getWindow().getDecorView(), R.id.txt_noti));
        ((View) main.findViewById(R.id.txt_noti).getParent()).performClick();
        Activity centre = app.settle();
        assertEquals(CentroNotificaciones.class, centre.getClass());

        // The welcome notification of the new user is the oldest, on the second page.
        List<Item> rows = scrollToTheEnd(list(centre.getWindow().getDecorView()));
        // Scrolling to the end loads the second page, which holds the oldest, welcome
        // notification.
        assertEquals(11, rows.size());
        ItemLink welcome = (ItemLink) rows.get(10);
        assertEquals("Bem-vindo à Quinta!", welcome.getText());
        assertTrue(welcome.isUnread());
        ListView lv = list(centre.getWindow().getDecorView());
        // Taps row 10 with no view; that marks the item read and opens its item screen.
        lv.performItemClick(null, 10, 10);
        Activity opened = app.settle();
        assertFalse(welcome.isUnread());
        assertEquals(GridGenericaItems.class, opened.getClass());

        back(opened);
        // Back twice returns to the main screen, whose unread count has fallen by one.
        back(app.top());
        assertEquals("10", text(main.getWindow().getDecorView(), R.id.txt_noti));
    }

    @Test
    public void settingsRateShowPagesSwitchSoundAndSendThePushChoice() throws Exception {
        Activity main = start();
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // Drawer position 9 shows the settings section.
        drawer.performItemClick(null, 9, 9);
        app.settle();
        View opciones = section(main).getView();

        opciones.findViewById(R.id.cell_cat1).performClick();
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Uri.parse("https://market.android.com/details?id=com.mibelia.TheFarm"), market.getData());
        // Opening the store page also stops the rating prompt from showing again.
        assertTrue(ctx.getSharedPreferences("apprater", 0).getBoolean("dontshowagain", false));
        app.settle();

        // The app tracker's hit list; the "&cd" value of its last entry names the page just
        // opened.
        List<Map<String, String>> hits = TrackerGoogle.getTracker(TrackerGoogle.TrackerName.APP_TRACKER, ctx).hits;
        opciones.findViewById(R.id.cell_cat3).performClick();
        Activity page = app.settle();
        assertEquals("http://farm-app.example/instructions/index.html", page.getIntent().getStringExtra("url"));
        assertEquals("Instructions", hits.get(hits.size() - 1).get("&cd"));
        back(page);
        opciones.findViewById(R.id.cell_cat6).performClick();
        page = app.settle();
        assertEquals("http://farm-app.example/politica/index.html", page.getIntent().getStringExtra("url"));
        assertEquals("Policy", hits.get(hits.size() - 1).get("&cd"));
        back(page);

        AudioManager audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        // The first tap sets music to full volume and the second turns it to zero.
        opciones.findViewById(R.id.active_song).performClick();
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        app.settle();
        opciones.findViewById(R.id.active_song).performClick();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The push choice is sent when the settings are left, only if it changed.
        opciones.findViewById(R.id.active_check).performClick();
        drawer.performItemClick(null, 1, 1);
        app.settle();
        assertFalse(AppDriver.backend().pushEnabled(userId));
        // The changed choice is stored locally as 0 as well.
        assertEquals(0, prefs().getInt("checkboxNotis", 1));
    }

    @Test
    public void aBugReportIsSentFromTheSettings() throws Exception {
        Activity main = start();
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 9, 9);
        app.settle();
        section(main).getView().findViewById(R.id.cell_cat5).performClick();
        Activity report = app.settle();
        assertEquals(ReporteError.class, report.getClass());

        ((EditText) report.findViewById(R.id.desc_error)).setText("The video stops at 2 minutes");
        report.findViewById(R.id.sendError).performClick();
        app.settle();
        AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
        // The send succeeded, shown in an alert; its OK button returns to the main screen.
        assertEquals("Informe enviado. ¡Gracias!", shadowOf(sent).getMessage().toString());
        sent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Principal.class, app.settle().getClass());
    }

    @Test
    public void anEmptyReportIsRefusedAndABlankOneFailsOnTheServer() throws Exception {
        // Launched directly with the user id the report screen reads.
        Activity report = app.launch(new Intent(ctx, ReporteError.class).putExtra("user_id", userId));
        report.findViewById(R.id.sendError).performClick();
        app.settle();
        assertEquals("Escribe algo", ShadowToast.getTextOfLatestToast());
        // An empty report is stopped before any request, so no dialog was shown at all.
        assertNull(ShadowDialog.getLatestDialog());

        ((EditText) report.findViewById(R.id.desc_error)).setText("   ");
        report.findViewById(R.id.sendError).performClick();
        app.settle();
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Se ha producido un error", shadowOf(failed).getMessage().toString());
        failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Dismissing the error alert keeps the report screen open.
        assertEquals(report, app.settle());
    }

    // ---- helpers ----

    private Activity start() {
        // The launcher intent of the package, which must open Principal.
        Activity main = app.launch(ctx.getPackageManager().getLaunchIntentForPackage("com.mibelia.TheFarm"));
        assertEquals(Principal.class, main.getClass());
        return main;
    }

    /** Launches the app and opens the profile from the drawer header. */
    private Activity openProfile() {
        Activity main = start();
        // The header view inside the left drawer opens the profile section.
        main.findViewById(R.id.left_drawer).findViewById(R.id.rl).performClick();
        app.settle();
        return main;
    }

    /** The drawer section shown in the main screen. */
    private static Fragment section(Activity main) {
        // The fragment shown in fragment_content, which changes with the drawer selection.
        return main.getFragmentManager().findFragmentById(R.id.fragment_content);
    }

    /** The page fragment of the favourites pager showing the given class. */
    private static Fragment page(Activity favs, Class<? extends Fragment> type) {
        // The first fragment of the given class; fails if the pager has not created that page.
        for (Fragment f : favs.getFragmentManager().getFragments()) if (type.isInstance(f)) return f;
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Asserts that the last tap opened a screen of the type, and closes it again. */
    private void opens(Class<? extends Activity> type) {
        Activity screen = app.settle();
        assertEquals(type, screen.getClass());
        back(screen);
    }

    /** Closes the screen, as its back arrow does, and returns the one below. */
    private Activity back(Activity screen) {
        // finish acts as the back arrow; settle then gives the screen below.
        screen.finish();
        return app.settle();
    }

    private static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    private static ListView list(View in) {
        return list(in, R.id.lista);
    }

    private static ListView list(View in, int id) {
        return (ListView) in.findViewById(id);
    }

    /** The items a list shows, without header and footer rows. */
    private static List<Item> rows(ListView lv) {
        List<Item> out = new ArrayList<>();
        // Header and footer rows carry no Item, so the instanceof check leaves them out.
        for (int i = 0; i < lv.getCount(); i++) {
            if (lv.getItemAtPosition(i) instanceof Item) out.add((Item) lv.getItemAtPosition(i));
        }
        return out;
    }

    private static View footer(ListView lv) {
        // A list with a footer is wrapped in HeaderViewListAdapter; exactly one footer is
        // expected.
        HeaderViewListAdapter a = (HeaderViewListAdapter) lv.getAdapter();
        assertEquals(1, a.getFootersCount());
        // The last position is the footer, since getCount includes footers; its first child is the
        // tappable view.
        return ((ViewGroup) a.getView(a.getCount() - 1, null, lv)).getChildAt(0);
    }

    /** Scrolls to the last row until no more rows arrive; returns the rows. */
    private List<Item> scrollToTheEnd(ListView lv) {
        // n starts at -1 so at least one round runs; each round selects the last row and settles,
        // and the loop ends when the count stops growing, as with counts 10, 20, 25 and again 25
        // after three rounds.
        for (int n = -1; n != lv.getCount(); ) {
            n = lv.getCount();
            lv.setSelection(n - 1);
            app.settle();
        }
        return rows(lv);
    }


    private SharedPreferences prefs() {
        // The same "preferences" file the app stores its settings and session values in.
        return ctx.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    /** Writes a red JPEG of the given size, as a gallery or camera app would. */
    private static void jpeg(OutputStream out, int width, int height) throws Exception {
        // RGB without alpha, as the JPEG writer expects; ImageIO.write returns false when no
        // writer is found, which the assertion catches.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, width, height);
        assertTrue(ImageIO.write(image, "jpg", out));
        // Closes the stream, which writes out the file before a result is sent.
        out.close();
    }


    /** Sends a request to the backend as this user's app does elsewhere (plays, favourites). */
    private void send(String path, String form) throws Exception {
        // Setting doOutput makes the request a POST carrying the form body.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppDriver.backend().port()
                + "/api.service.example/api/v1.0/" + path).openConnection();
        c.setRequestProperty("Authorization", "Bearer " + login.getString("access_token"));
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // Asking for the response code sends the request; any status but 200 fails the test.
        assertEquals(200, c.getResponseCode());
    }

    /** Fetches a file the backend serves under its https URL. */
    private static byte[] download(String url) throws Exception {
        InputStream in = new URL(url.replace("https://", "http://127.0.0.1:" + AppDriver.backend().port() + "/"))
                .openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toByteArray();
    }
}
