/*
 * Robolectric tests that drive the app the way a person would, by tapping list rows, grid cells,
 * stars and buttons, and then check the screen, dialog, toast or server data that results. Before
 * each test, session() obtains the backend through AppDriver and stores a logged-in session,
 * keeping its token and user id for the direct HTTP requests that call() makes. Navigation helpers
 * open a screen and return the activity that AppDriver reports once pending work has run, so each
 * step starts from the screen the previous one left on top. Tests that change a backend answer
 * undo it in a finally block, so later tests get the normal answers.
 */
package com.mibelia.TheFarm;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.afollestad.materialdialogs.DialogAction;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.view.SeamlessVideoView;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mibelia.TheFarm.Customs.PhotoViewPager;
import com.mibelia.TheFarm.Retos.Retohtml5;
import com.mibelia.asymetricgridview.widget.AsymmetricGridView;
import com.mibelia.imagesdk.Transformation.GrayscaleTransformation;
import com.mibelia.imagesdk.toolbox.ImageConfig;
import com.mibelia.imagesdk.toolbox.ImageMibelia;

import mibelia.com.clonesdk.Models.Item;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Item screens opened through ItemLauncher, each by tapping an item in a list or grid of the running app. */
@RunWith(RobolectricTestRunner.class)
public class ItemScreensTest {

    /**
     * Application context, used to build intents and to read resources and strings for comparison.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * One driver per test instance; launch, settle and top all go through it, and settle returns
     * the screen that is on top once the app has caught up.
     */
    private final AppDriver app = new AppDriver();
    /**
     * Both are read from the login JSON: token authorises call(), and userId is the target for
     * backend points and notifications.
     */
    private String token, userId;

    @Before
    public void session() throws Exception {
        // The backend is fetched before the session is stored, and storeSession returns the login
        // answer whose access_token and user.userId are then read.
        AppDriver.backend();
        JSONObject login = AppDriver.storeSession();
        token = login.getString("access_token");
        userId = login.getJSONObject("user").getString("userId");
    }

    @Test
    public void textItemShowsItsHtmlTextInADialog() {
        // A folder item opens the generic grid screen, and tap hands that screen back to the next
        // step.
        Activity folder = tap(home(), "Programas");
        assertEquals(GridGenericaItems.class, folder.getClass());
        // A text item opens no screen; it shows a MaterialDialog instead, which getLatestDialog
        // then returns.
        tap(folder, "Regras");
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("Regras", d.getTitleView().getText().toString());
        // Whitespace around the rendered HTML is trimmed, so only the text itself is compared.
        assertEquals("Joga, ganha pontos e troca-os por prémios.", d.getContentView().getText().toString().trim());
    }

    @Test
    public void detailTextOpensNoDialog() {
        Activity gallery = tap(home(), "Galeria");
        // The latest dialog is captured before the tap, so if the same instance is still the
        // latest afterwards, no new dialog was created.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(gallery, "Sobre a galeria");
        assertSame(before, ShadowDialog.getLatestDialog());
        // The gallery is still on top, so the tap opened no screen either.
        assertSame(gallery, app.top());
    }

    @Test
    public void webItemOpensTheWebViewWithItsUrl() {
        Activity web = tap(tap(home(), "Programas"), "Instruções");
        assertEquals(WebView.class, web.getClass());
        // The app's own WebView screen places an android.webkit.WebView as the first child of the
        // content view, and its shadow records the last URL it was asked to load.
        ViewGroup content = (ViewGroup) web.findViewById(android.R.id.content);
        assertEquals("https://farm-app.example/instructions/index.html",
                shadowOf((android.webkit.WebView) content.getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void galleryFolderShowsItsOwnItemsAndScheduleOpensNothing() {
        Activity principal = home();
        // The schedule item is tapped first to show that it opens nothing: the top screen is still
        // the main one.
        tap(principal, "Horário");
        assertSame(principal, app.top());

        Activity gallery = tap(principal, "Galeria");
        assertEquals(FolderDetail_Grid.class, gallery.getClass());
        // The grid's first row holds the gallery's three cells: the text cell and the two photos
        // that the photo test opens.
        ViewGroup row = (ViewGroup) ((ViewGroup) gallery.findViewById(R.id.listView)).getChildAt(0);
        assertEquals(3, row.getChildCount());
        assertNotNull(find(row, "Sobre a galeria"));
    }

    @Test
    public void randomContainerLaunchesOneOfItsChildren() {
        Activity child = tap(home(), "Surpresa");
        assertEquals(Retohtml5.class, child.getClass());
        // The chosen child reaches the launched screen as the Item in the "item" extra, and either
        // child id passes because the choice is random.
        String id = ((Item) child.getIntent().getSerializableExtra("item")).getId();
        assertTrue(id, Arrays.asList("5620f1a0c0ffee0000000008", "56ed7638914855b0f9048865").contains(id));
    }

    /** A folder or random child that does not load opens nothing, and its loading dialog goes away. */
    @Test
    public void folderOrRandomChildThatDoesNotLoadOpensNothingAndClosesTheDialog() throws Exception {
        Activity principal = home();
        // the backend cannot be reached
        System.setProperty("thefarm.api.endpoint", "http://127.0.0.1:1");
        try {
            assertSame(principal, tap(principal, "Surpresa"));
        } finally {
            // Runs even when the assertion fails, so the rest of the test goes back to the
            // backend.
            AppDriver.backend();
        }
        // The progress dialog shown while the child loads has to be dismissed after the failure.
        assertFalse(((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());

        // the answer is a page that is not JSON (e.g. a proxy's)
        String[][] cases = {{"random/child", "Surpresa"}, {"item/5620f1a0c0ffee0000000001", "Programas"}};
        for (String[] c : cases) {
            // NOT_JSON makes that path answer with a body that is not JSON; answering null in the
            // finally block clears the override before the next case.
            AppDriver.backend().answer(c[0], AppDriver.NOT_JSON);
            try {
                // The tapped text is passed as the assertion message, so a failure names its case.
                assertSame(c[1], principal, tap(principal, c[1]));
            } finally {
                AppDriver.backend().answer(c[0], null);
            }
            assertFalse(c[1], ((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
        }
    }

    @Test
    public void notificationRowLaunchesTheItemItLinksTo() {
        // The notification links to a folder item, so the screen it opens is the generic grid, and
        // that grid lists "Programas".
        Activity linked = tap(notifications(), "Bem-vindo à Quinta!");
        assertEquals(GridGenericaItems.class, linked.getClass());
        assertNotNull(find(linked.getWindow().getDecorView(), "Programas"));
    }

    @Test
    public void videoRowOpensVideoDetailPlayingItsUrl() {
        // section(3) opens the drawer's fourth row, because row 0 is the header.
        Activity video = tap(section(3), "Resumo da semana");
        assertEquals(VideoDetail.class, video.getClass());
        ViewGroup player = (ViewGroup) video.findViewById(R.id.brightcove_video_view);
        // The player view's first child is a VideoView, and its shadow reports the URI it was
        // given.
        assertEquals("https://farm-api.example/static/video1.m3u8",
                shadowOf((VideoView) player.getChildAt(0)).getVideoURIString());
    }

    @Test
    public void videoLoadingDialogGoesWhenTheAdFailsOrTheVideoPlaysAfterIt() {
        Activity video = tap(section(3), "Resumo da semana");
        // the player's events around the pre-roll ad, which the stand-in player does not emit
        EventEmitter player = ((SeamlessVideoView) video.findViewById(R.id.brightcove_video_view)).getEventEmitter();
        // An ad request shows a loading dialog, and a failed ad dismisses it.
        player.emit("adsRequestForVideo", null);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        player.emit("didFailToPlayAd", null);
        assertFalse(loading.isShowing());

        player.emit("didCompleteAd", null);
        // The latest dialog is read again because completing the ad shows a new loading dialog,
        // which the first play event dismisses.
        loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        player.emit("didPlay", null);
        assertFalse(loading.isShowing());
    }

    @Test
    public void videoRowStarAddsTheFavouriteOnTheServer() throws Exception {
        Activity principal = section(3);
        // Climbs from the title text to the first ancestor that contains R.id.star, which is that
        // video's row.
        View row = find(principal.getWindow().getDecorView(), "A primeira noite");
        while (row.findViewById(R.id.star) == null) row = (View) row.getParent();
        row.findViewById(R.id.star).performClick();
        // Settling lets the favourite request finish before the server is asked for the list.
        app.settle();
        assertEquals("[\"5620f1a0c0ffee0000000021\"]", favourites());
    }

    @Test
    public void videoRowStarsTheServerRefusesCloseTheirProgress() throws Exception {
        // The first video is already a favourite on the server, so its star removes it, while the
        // second video's star adds one.
        call("POST", "user/me/favorite", "itemId=5620f1a0c0ffee0000000021");
        Activity principal = section(3);
        try {
            // While this override is in place, every favourite request, whether add or remove,
            // fails with status 500.
            AppDriver.backend().answer("user/me/favorite", 500);
            // The first star removes a favourite, the second adds one
            for (String video : new String[]{"A primeira noite", "Resumo da semana"}) {
                View row = find(principal.getWindow().getDecorView(), video);
                while (row.findViewById(R.id.star) == null) row = (View) row.getParent();
                row.findViewById(R.id.star).performClick();
                app.settle();
                // After each refusal, the progress dialog of the request must be closed.
                assertFalse(video, ShadowDialog.getLatestDialog().isShowing());
            }
        } finally {
            AppDriver.backend().answer("user/me/favorite", null);
        }
    }

    @Test
    public void photoOpensTheGalleryOfThePhotosAtTheTappedOne() {
        Activity gallery = tap(home(), "Galeria");
        // Cell 0 is a text, so cell n is photo n-1
        for (int cell = 2; cell > 0; cell--) {
            Activity photos = tapCell(gallery, cell);
            assertEquals(PhotoDetail.class, photos.getClass());
            PhotoViewPager pager = (PhotoViewPager) photos.findViewById(R.id.view_pager);
            // The pager holds only the gallery's two photos; the text cell is not one of its
            // pages.
            assertEquals(2, pager.getAdapter().getCount());
            assertEquals(cell - 1, pager.getCurrentItem());
            // Finishing the photo screen and settling puts the gallery back on top for the next
            // tap.
            photos.finish();
            app.settle();
        }
    }

    @Test
    public void expelledCompetitorIsShownRedAndGrey() throws Exception {
        // section(6) opens the competitors list, and tapping a name opens that competitor's
        // details.
        Activity details = tap(section(6), "Bruno");
        assertEquals(CompetitorDetails.class, details.getClass());
        TextView status = (TextView) details.findViewById(R.id.nomimated);
        assertEquals("EXPULSO", status.getText().toString());
        // The status label's background is a ColorDrawable whose colour must equal the red colour
        // resource.
        assertEquals(ctx.getResources().getColor(R.color.rojo), ((ColorDrawable) status.getBackground()).getColor());
        // imageConfig is private, so it is read by reflection to check that the photo is drawn
        // through a grayscale transformation.
        Field config = CompetitorDetails.class.getDeclaredField("imageConfig");
        config.setAccessible(true);
        assertTrue(((ImageConfig) config.get(details)).getTransform_option() instanceof GrayscaleTransformation);
    }

    @Test
    public void competitorStarRemovesAndAddsTheFavouriteAndTheFavouritesReload() throws Exception {
        // Two favourites are seeded on the server: the video ending 21 and the competitor ending
        // 30.
        call("POST", "user/me/favorite", "itemId=5620f1a0c0ffee0000000021");
        call("POST", "user/me/favorite", "itemId=5620f1a0c0ffee0000000030");
        Activity favs = fromProfile(R.id.ll_favoritos);
        ((ViewGroup) ((ViewGroup) favs.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildAt(1).performClick();
        Activity details = tap(favs, "Ana");
        // The star on the details screen is the action bar's menu item, so it is found by its view
        // class.
        View star = actionButton(details.getWindow().getDecorView());
        star.performClick();
        app.settle();
        // After the removal, only the video favourite is left on the server.
        assertEquals("[\"5620f1a0c0ffee0000000021\"]", favourites());
        ListView inhabitants = null;
        // The favourites list kept by CompetitorFragment must have reloaded to empty, because its
        // only entry was the competitor that was just removed.
        for (android.app.Fragment f : favs.getFragmentManager().getFragments()) {
            if (f instanceof CompetitorFragment) inhabitants = (ListView) f.getView().findViewById(R.id.lista);
        }
        assertEquals(0, inhabitants.getCount());
        // A second click adds the competitor again, and the server now lists it after the video.
        star.performClick();
        app.settle();
        assertEquals("[\"5620f1a0c0ffee0000000021\",\"5620f1a0c0ffee0000000030\"]", favourites());
    }

    @Test
    public void refusedFavouriteChangesCloseTheirDialog() throws Exception {
        // The competitor starts as a favourite, so the first click is a removal.
        call("POST", "user/me/favorite", "itemId=5620f1a0c0ffee0000000030");
        Activity details = tap(section(6), "Ana");
        View star = actionButton(details.getWindow().getDecorView());
        try {
            AppDriver.backend().answer("user/me/favorite", 500);
            star.performClick();
            app.settle();
            // A refused removal shows the no_delfavorite toast and closes its dialog.
            assertEquals(ctx.getString(R.string.no_delfavorite), ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // With the override cleared, this click removes the favourite for real, so the next
            // click is an add, which the restored 500 then refuses.
            AppDriver.backend().answer("user/me/favorite", null);
            star.performClick();
            app.settle();
            AppDriver.backend().answer("user/me/favorite", 500);
            star.performClick();
            app.settle();
            assertEquals(ctx.getString(R.string.no_addfavorite), ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            AppDriver.backend().answer("user/me/favorite", null);
        }
    }

    @Test
    public void prizeIsBoughtAfterTheConfirmAndShowsItsQrCode() throws Exception {
        // Sixty points and a notification that links to the prize are set up for the user before
        // the purchase.
        AppDriver.backend().addPoints(userId, 60);
        AppDriver.backend().addNotification(userId, "Novo prémio", "5620f1a0c0ffee000000000c");
        Activity good = buy("Novo prémio");
        // Once bought, the buy button is hidden and the QR image is shown with a drawable.
        assertEquals(View.GONE, good.findViewById(R.id.btn_comprar).getVisibility());
        ImageView qr = (ImageView) good.findViewById(R.id.imagen_qr);
        assertEquals(View.VISIBLE, qr.getVisibility());
        assertNotNull(qr.getDrawable());
        // The server records exactly one purchase for the user.
        assertEquals(1, call("GET", "user/me/purchase", null).getJSONArray("items").length());
    }

    @Test
    public void prizeWithTooFewPointsShowsTheServerDetail() throws Exception {
        // No points are added, so the server refuses the purchase, and the toast shows the
        // server's detail text word for word.
        AppDriver.backend().addNotification(userId, "Visita", "5620f1a0c0ffee000000000d");
        Activity good = buy("Visita");
        assertEquals("Not enough points", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, good.findViewById(R.id.btn_comprar).getVisibility());
    }

    @Test
    public void badgeCellOpensItsDetailFromTheServer() {
        // The profile's badges view lists the badges, and tapping a cell opens its details loaded
        // from the server.
        Activity details = tap(fromProfile(R.id.ll_logros), "Fotógrafo");
        assertEquals(BadgesDetails.class, details.getClass());
        assertNotNull(find(details.getWindow().getDecorView(), "Supera dois desafios de foto."));
        assertTrue(((TextView) details.findViewById(R.id.titulo)).getText().toString().endsWith("Fotógrafo"));
        // Tapping the principal view finishes the details screen.
        details.findViewById(R.id.principal).performClick();
        assertTrue(details.isFinishing());
        app.settle();
        // the screen left behind is not held on to by the image loader
        assertNotSame(details, ReflectionHelpers.getStaticField(ImageMibelia.class, "context"));
    }

    // ---- helpers ----

    private Activity home() {
        // Starts the main screen directly, without the splash screen.
        return app.launch(new Intent(ctx, Principal.class));
    }

    /** Opens a drawer section by tapping its row (row 0 is the header). */
    private Activity section(int pos) {
        // Opens the main screen and then the drawer row pos + 1, because row 0 is the header; for
        // example, section(3) clicks row 4, using that child view and the same number as position
        // and id.
        Activity principal = home();
        ListView nav = (ListView) principal.findViewById(R.id.left_drawer);
        nav.performItemClick(nav.getChildAt(pos + 1), pos + 1, pos + 1);
        // The section's promo banner comes up first; a person closes it
        if (app.settle() instanceof BanerMegaGuay) app.top().findViewById(R.id.cerrar).performClick();
        return app.settle();
    }

    /** Opens the profile (the drawer's header) and taps the view of it. */
    private Activity fromProfile(int view) {
        Activity principal = home();
        // The drawer's R.id.rl view is the profile header; clicking it opens the profile, where
        // the given view is tapped.
        principal.findViewById(R.id.left_drawer).findViewById(R.id.rl).performClick();
        app.settle();
        principal.findViewById(view).performClick();
        return app.settle();
    }

    private Activity notifications() {
        // The options menu item for notifications opens the notification centre.
        shadowOf(home()).clickMenuItem(R.id.menu_notificaciones);
        return app.settle();
    }

    /** Taps the notification of the prize, then its buy button and the dialog's confirm. */
    private Activity buy(String notification) {
        // The prize's notification has to open the goods detail screen, where buy and confirm are
        // performed.
        Activity good = tap(notifications(), notification);
        assertEquals(GoodDetails.class, good.getClass());
        good.findViewById(R.id.btn_comprar).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        app.settle();
        return good;
    }

    /** Taps the grid cell or list row that shows the text, as a person would, and lets the app settle. */
    private Activity tap(Activity a, String text) {
        // The first TextView, in depth-first order, whose text matches exactly.
        View v = find(a.getWindow().getDecorView(), text);
        assertNotNull("no '" + text + "' on " + AppDriver.describe(a), v);
        // Climbs until the parent is a list (the view is then a row), or the grandparent is the
        // asymmetric grid (the view is then a cell inside one of its rows).
        while (!(v.getParent() instanceof AbsListView) && !(v.getParent().getParent() instanceof AsymmetricGridView)) {
            v = (View) v.getParent();
        }
        // A list row is clicked through performItemClick with its position and id, because lists
        // deliver item clicks that way; a grid cell handles its own click.
        if (v.getParent() instanceof AbsListView) {
            AbsListView list = (AbsListView) v.getParent();
            int pos = list.getPositionForView(v);
            list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        } else {
            v.performClick();
        }
        return app.settle();
    }

    /** Taps the index-th cell of the screen's grid. */
    private Activity tapCell(Activity a, int index) {
        // The grid's children are rows, so the cell index is reduced row by row; with rows of 3
        // and 2 cells, index 4 becomes 1 and picks the second cell of the second row.
        AsymmetricGridView grid = (AsymmetricGridView) a.findViewById(R.id.listView);
        for (int r = 0; r < grid.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) grid.getChildAt(r);
            if (index < row.getChildCount()) {
                row.getChildAt(index).performClick();
                return app.settle();
            }
            index -= row.getChildCount();
        }
        // Reached only when the index runs past the last row.
        throw new AssertionError("no cell " + index);
    }

    /** The action bar's menu button. */
    private static View actionButton(View v) {
        // The view is matched by its class's simple name, and the search is depth-first, returning
        // the first match.
        if (v.getClass().getSimpleName().equals("ActionMenuItemView")) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = actionButton(((ViewGroup) v).getChildAt(i));
                if (f != null) return f;
            }
        }
        return null;
    }

    private static View find(View v, String text) {
        // Matches exact text only, returning the first match in depth-first order, or null when
        // nothing matches.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Ids of the user's favourites on the server, as a JSON array text. */
    private String favourites() throws Exception {
        // Collects the id of each favourite in the order the server lists them.
        JSONArray items = call("GET", "user/me/favorite", null).getJSONArray("items");
        JSONArray ids = new JSONArray();
        for (int i = 0; i < items.length(); i++) ids.put(items.getJSONObject(i).getString("id"));
        return ids.toString();
    }

    /** Calls the backend stand-in as the test's user. */
    private JSONObject call(String method, String path, String form) throws Exception {
        // The URL is the backend's local port plus the fixed API prefix and the given path.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppDriver.backend().port()
                + "/api.service.example/api/v1.0/" + path).openConnection();
        c.setRequestMethod(method);
        // The session's token is sent as a bearer token, so the request runs as the test's user.
        c.setRequestProperty("Authorization", "Bearer " + token);
        if (form != null) {
            // Output has to be enabled before the form body is written; the body is sent as UTF-8
            // bytes.
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        // For an error status, HttpURLConnection throws here, so an error answer fails the calling
        // test.
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        // Reads the whole body in 8 KB chunks until read signals the end of the stream.
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
    }
}
