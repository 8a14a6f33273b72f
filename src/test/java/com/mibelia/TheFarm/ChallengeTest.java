package com.mibelia.TheFarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mibelia.TheFarm.Engine.ItemLauncher;
import com.mibelia.TheFarm.Retos.Retosubirvideo;
import com.mibelia.TheFarm.Utilities.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import mibelia.com.clonesdk.Models.ItemGame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Challenge jobs (Game and Poll items): each starts by tapping the item in a games section of the
 * drawer, against the backend stand-in, with a fresh user per test.
 */
@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {

    /** Drawer rows (row 0 is the header) of the sections "Que_mando" and "Jogos". */
    private static final int QUE_MANDO = 3, JOGOS = 5;

    /**
     * The application context that the launch intents are built against.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes one instance per test, so each test gets its own driver and activity stack. Its
     * constructor also drops any chat socket left open by an earlier test.
     */
    private final AppDriver app = new AppDriver();
    /**
     * The Principal screen, set by tap() or by a direct launch; cell() and openSection() search
     * it.
     */
    private Activity home;

    /**
     * Runs before every test: it registers a new user and stores its token, so Principal opens
     * logged in and no earlier test's results show.
     */
    @Before
    public void session() {
        AppDriver.storeSession();
    }

    /**
     * Calls ItemLauncher directly with built items, so nothing but a toast or dialog should
     * appear. Trace: with lock_type 1 and dates(-1, 1), now falls inside the window, which means
     * locked. With lock_type 2, dates(1, 2) has not opened yet, which means locked, and dates(-2,
     * -1) is over, which means expired.
     */
    @Test
    public void gateGivesEachClosedStateItsMessageAndAnUnknownSubtypeSaysTheGameDoesNotExist() {
        home = app.launch(new Intent(ctx, Principal.class));
        String[][] cases = {
                {"\"estado_usuario\":1", "Prueba superada"},
                {"\"estado_usuario\":3", "Prueba no superada"},
                {"\"estado_usuario\":6", "Esperando resultado"},
                // lock type 1 locks between the dates; any other type opens only between them
                {"\"estado_usuario\":2,\"lock_type\":1," + dates(-1, 1), "Prueba bloqueada"},
                {"\"estado_usuario\":2,\"lock_type\":2," + dates(1, 2), "Prueba bloqueada"},
                {"\"estado_usuario\":2,\"lock_type\":2," + dates(-2, -1), "Prueba caducada"},
                {"\"estado_usuario\":2,\"lock_type\":1," + dates(-2, -1) + ",\"have_intentos\":true,\"intentos\":0",
                        "Prueba no superada"},
        };
        // Each row pairs the item's JSON fields with the toast expected for them.
        for (String[] c : cases) {
            // Cleared so that the latest toast belongs to this case alone; c[0] names the failing
            // case.
            ShadowToast.reset();
            new ItemLauncher().launchItem(home, game(c[0], "html5"));
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }
        // Home is still on top, so no closed state opened a screen.
        assertSame(home, app.settle());

        // State 0 with a subtype the launcher does not know must give a dialog rather than a
        // screen.
        new ItemLauncher().launchItem(home, game("\"estado_usuario\":0", "puzzle"));
        assertTrue(message(ShadowDialog.getLatestDialog()).startsWith("Este juego no existe"));
        assertSame(home, app.settle());
    }

    /**
     * Plays the seeded html5 game, reaches its end address, checks the result popup and then the
     * pass shown on its cell.
     */
    @Test
    public void html5GamePlaysTheScoreOfItsEndAddressAndItsCellShowsThePass() throws Exception {
        Activity reto = tap(JOGOS, "Salta a cerca");
        WebView web = (WebView) reto.findViewById(R.id.webview);
        // The address the seeded item leads to; the game page is expected to load it first.
        assertEquals("https://farm-app.example/games/cerca/index.html?g=4&noBackground=true",
                shadowOf(web).getLastLoadedUrl());

        // end() returns whether the WebViewClient took over the end address instead of loading it.
        assertTrue("the WebView does not load the end address", end(web, 120));
        assertEquals("Prueba superada Has ganado 5 puntos, Saltaste a cerca! Continuar", popup());
        press(R.id.boton1);
        // Continuing finished the challenge screen, and the driver brought home back on top.
        assertSame(home, app.top());
        assertEquals("Prueba superada +5 pts", shown(cell("Salta a cerca")));

        // A passed cell opens nothing again; it only gives the state as a toast.
        cell("Salta a cerca").performClick();
        assertEquals("Prueba superada", ShadowToast.getTextOfLatestToast());
        assertSame(home, app.settle());
    }

    @Test
    public void photoFromTheGalleryIsCroppedUploadedAndPlayed() throws Exception {
        Activity reto = tap(JOGOS, "Foto do pôr do sol");
        click(dialog("Envia uma foto do pôr do sol."), AlertDialog.BUTTON_POSITIVE);
        // Sending before any image is chosen must be refused with a toast.
        reto.findViewById(R.id.sendPhotoFotoButton).performClick();
        assertEquals("No has elegido ninguna imagen", ShadowToast.getTextOfLatestToast());

        reto.findViewById(R.id.obtenerImagen).performClick();
        // The positive button of the source dialog opens the gallery.
        click((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE); // Galería
        Intent pick = startedForResult(reto, Intent.ACTION_PICK);
        // The picked image is 400 by 240, so it is not square.
        File photo = jpeg(new File(ctx.getCacheDir(), "sol.jpg"));
        // Answers the pick as a gallery app would, with the file's uri as data.
        shadowOf(reto).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        app.settle();
        // The shown image is 300 by 300 although the picked one was 400 by 240, so it was cropped
        // to a square and scaled.
        Bitmap shown = ((BitmapDrawable) ((ImageView) reto.findViewById(R.id.imageUploadReto)).getDrawable()).getBitmap();
        assertEquals(300, shown.getWidth());
        assertEquals(300, shown.getHeight());

        reto.findViewById(R.id.sendPhotoFotoButton).performClick();
        app.settle();
        assertEquals("Prueba superada Has ganado 10 puntos, Que pôr do sol! Continuar", popup());
        press(R.id.boton1);
        assertEquals("Prueba superada +10 pts", shown(cell("Foto do pôr do sol")));
    }

    @Test
    public void photoFromTheCameraThatCannotBeUploadedShowsTheErrorAfterItsRetries() throws Exception {
        // A capture intent with a file output needs the media provider, so MediaScanner is
        // registered under its authority.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        Activity reto = tap(JOGOS, "Foto do pôr do sol");
        click(dialog("Envia uma foto do pôr do sol."), AlertDialog.BUTTON_POSITIVE);
        reto.findViewById(R.id.obtenerImagen).performClick();
        click((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEGATIVE); // Cámara
        Intent capture = startedForResult(reto, MediaStore.ACTION_IMAGE_CAPTURE);
        // the camera writes into the folder but cannot make it
        assertTrue(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).getParentFile().isDirectory());
        // Writes the photo where EXTRA_OUTPUT points, as the camera app does.
        jpeg(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // A camera given EXTRA_OUTPUT answers with no data intent, hence null.
        shadowOf(reto).receiveResult(capture, Activity.RESULT_OK, null);
        app.settle();

        // From here every upload to the file path gets a 503.
        AppDriver.backend().answer("file", 503);
        // Read on the looper clock, which idleFor moves on, so retry delays are measurable without
        // waiting in real time.
        long sent = SystemClock.uptimeMillis();
        try {
            reto.findViewById(R.id.sendPhotoFotoButton).performClick();
            // the upload is tried again three times, half a second apart, before the error shows
            for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
                // Each round moves the clock 100 ms and lets background threads run for 50 ms; at
                // most 200 rounds.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
        } finally {
            // Reset even if the click throws, so later tests upload normally.
            AppDriver.backend().answer("file", null);
        }
        // Three retries half a second apart add up to at least 3 × 500 = 1500 ms on the clock
        // before the error.
        assertTrue(SystemClock.uptimeMillis() - sent >= 1500);
        assertEquals("Se ha producido un error", ShadowToast.getTextOfLatestToast());
        // A failed upload leaves the screen open so the photo can be sent again.
        assertFalse(reto.isFinishing());
    }

    @Test
    public void videoIsCopiedUploadedAndWaitsForValidation() throws Exception {
        // Mounted storage is needed to record at all; challengeThatCannotGoOnSaysWhy shows the
        // toast given without it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        Activity reto = tap(JOGOS, "Canta na quinta");
        click(dialog("Canta uma canção da quinta."), AlertDialog.BUTTON_POSITIVE);
        byte[] video = "a short song".getBytes("UTF-8");
        // The capture intent limits recording to 30 seconds.
        assertEquals(30, record(reto, video).getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
        // The recording was copied byte for byte into the app's video folder as mibelia.mp4.
        assertArrayEquals(video, Files.readAllBytes(new File(Utils.getFileVideo(), "mibelia.mp4").toPath()));

        assertEquals("Esperando resultado Vídeo enviado! Continuar", popup());
        press(R.id.boton1);
        // The cell now shows the waiting state, and tapping it gives that state as a toast.
        assertEquals("Esperando resultado", shown(cell("Canta na quinta")));
        cell("Canta na quinta").performClick();
        assertEquals("Esperando resultado", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoThatCannotBeCopiedIsNotSentAndOneRecordedWhileTheScreenWasMadeAgainIs() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        // Opened once through the app only to get its intent. A controller is then built here,
        // because the driver does not hand out its controllers and recreate() needs one.
        Activity first = tap(JOGOS, "Canta na quinta");
        Intent opened = first.getIntent();
        first.finish();
        app.settle();
        // setup() runs the screen through create, start and resume.
        ActivityController<Retosubirvideo> screen = Robolectric.buildActivity(Retosubirvideo.class, opened).setup();

        // the app's video folder is gone when the camera app answers
        screen.get().findViewById(R.id.grabar).performClick();
        Intent capture = startedForResult(screen.get(), MediaStore.ACTION_VIDEO_CAPTURE);
        // The camera's output is a single byte.
        Files.write(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), new byte[]{7});
        // File.delete removes a directory only when it is empty, so this also requires that
        // nothing has been copied into it yet.
        assertTrue(Utils.getFileVideo().delete());
        // Not in the driver's stack, so onActivityResult is invoked directly with request code 1,
        // without matching the started intent.
        shadowOf(screen.get()).callOnActivityResult(1, Activity.RESULT_OK, null);
        app.settle();
        assertEquals("Se ha producido un error", ShadowToast.getTextOfLatestToast());
        // After the failed copy the record button is enabled again, so the user can retry.
        assertTrue(screen.get().findViewById(R.id.grabar).isEnabled());

        // the system makes the screen again (e.g. the phone is turned) while the camera records
        screen.get().findViewById(R.id.grabar).performClick();
        capture = startedForResult(screen.get(), MediaStore.ACTION_VIDEO_CAPTURE);
        Files.write(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), new byte[]{7});
        // recreate() replaces the activity, and screen.get() now returns the new instance, which
        // must still find the recording when the result arrives.
        screen.recreate();
        shadowOf(screen.get()).callOnActivityResult(1, Activity.RESULT_OK, null);
        app.settle();
        assertEquals("Esperando resultado Vídeo enviado! Continuar", popup());
    }

    @Test
    public void passWithoutRewardsShowsTheEndMessageAndAFailedPlayNoResult() throws Exception {
        Activity reto = tap(JOGOS, "Salta a cerca");
        WebView web = (WebView) reto.findViewById(R.id.webview);
        // The Play action fails: an "Error" toast, no result popup, and the game screen stays on
        // top.
        AppDriver.backend().answer("action/Play", 503);
        try {
            end(web, 120);
        } finally {
            AppDriver.backend().answer("action/Play", null);
        }
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertSame(reto, app.top());

        // A passed play whose answer carries no reward fields: the popup must leave out the points
        // line.
        AppDriver.backend().answer("action/Play", new JSONObject().put("remaining_intents", 2).put("passedThisTime", true));
        try {
            end(web, 120);
        } finally {
            AppDriver.backend().answer("action/Play", null);
        }
        assertEquals("Prueba superada Saltaste a cerca! Continuar", popup());
    }

    @Test
    public void challengeThatCannotGoOnSaysWhy() throws Exception {
        // no storage for the video
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Activity video = tap(JOGOS, "Canta na quinta");
        video.findViewById(R.id.grabar).performClick();
        assertEquals("No hay tarjeta SD", ShadowToast.getTextOfLatestToast());
        video.finish();
        app.settle();

        // the video does not reach the backend, or its answer is a page that is not JSON
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        // Two failures of the upload: a 503 status and a body that is an HTML page rather than
        // JSON.
        for (Object answer : new Object[]{503, AppDriver.NOT_JSON}) {
            ShadowToast.reset();
            // home still shows the section, so the cell can be tapped again without reopening it.
            video = cellTap("Canta na quinta");
            AppDriver.backend().answer("file", answer);
            try {
                record(video, new byte[]{1});
            } finally {
                AppDriver.backend().answer("file", null);
            }
            // nor can the play that follows be graded: no result, the error shows
            assertEquals("Se ha producido un error", ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertSame(video, app.top());
            // Closes the screen so the next round starts again from home.
            video.finish();
            app.settle();
        }

        // the game page does not load
        Activity game = cellTap("Salta a cerca");
        WebView web = (WebView) game.findViewById(R.id.webview);
        // Reports a load error for the page last loaded, as a WebView does when it is offline.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", shadowOf(web).getLastLoadedUrl());
        AlertDialog error = dialog("No se ha podido cargar el juego");
        click(error, AlertDialog.BUTTON_POSITIVE);
        // Accepting the error closes the game and returns to home.
        assertSame(home, app.settle());
    }

    @Test
    public void playResultGivesTheNewStateAndThePopupShowsAttemptsAndRewards() throws Exception {
        Activity reto = tap(QUE_MANDO, "Ordenha");
        WebView web = (WebView) reto.findViewById(R.id.webview);
        // A score of 10 fails this game: the popup offers Repetir with 2 attempts left.
        end(web, 10);
        assertEquals("No superado Pouco leite. 2 Repetir Salir", popup());
        // not passed with a lock type: state 2, whose lock window is over, so the cell shows the attempts
        assertEquals("Ordenha x 2", shown(cell("Ordenha")));

        // boton1 here is Repetir, so the same game screen stays on top.
        press(R.id.boton1);
        assertSame(reto, app.top());
        // A score of 40 passes and brings both points and an achievement.
        end(web, 40);
        assertEquals("Prueba superada Has ganado 15 pts y el logro Primeiro jogo, Balde cheio! Continuar", popup());
        press(R.id.boton1);
        assertEquals("Prueba superada +15 pts", shown(cell("Ordenha")));
    }

    @Test
    public void backAsksFirstAndLeavingSpendsAnAttemptOfAGameButNotOfAPoll() throws Exception {
        Activity reto = tap(QUE_MANDO, "Ordenha");
        // The negative answer cancels leaving, and the screen is not finishing.
        reto.onBackPressed();
        click(dialog("Si sales perderás un intento"), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(reto.isFinishing());
        reto.onBackPressed();
        // Confirming leaves the game and spends one attempt, as its cell then shows.
        click(dialog("Si sales perderás un intento"), AlertDialog.BUTTON_POSITIVE);
        assertSame(home, app.settle());
        assertEquals("Ordenha x 2", shown(cell("Ordenha")));

        // The poll asks the same question on back, but leaving it must not cost an attempt.
        Activity poll = cellTap("Que animal levas?");
        poll.onBackPressed();
        click(dialog("Si sales perderás un intento"), AlertDialog.BUTTON_POSITIVE);
        assertSame(home, app.settle());
        // the section reloaded from the backend: the game lost an attempt, the poll none
        openSection(QUE_MANDO);
        assertEquals("Ordenha x 2", shown(cell("Ordenha")));
        assertEquals("Que animal levas? x 1", shown(cell("Que animal levas?")));
    }

    // ---- helpers ----

    /** Opens Principal and the drawer section, taps the cell showing the name; returns the top screen. */
    private Activity tap(int drawerRow, String name) {
        // Sets home, which later cell() calls depend on.
        home = app.launch(new Intent(ctx, Principal.class));
        openSection(drawerRow);
        return cellTap(name);
    }

    private void openSection(int drawerRow) {
        ListView nav = (ListView) home.findViewById(R.id.left_drawer);
        // The adapter position and id are both the drawer row, counting the header as row 0.
        nav.performItemClick(null, drawerRow, drawerRow);
        app.settle();
    }

    private Activity cellTap(String name) {
        cell(name).performClick();
        // Returns whichever screen the tap ended on; it is home if nothing opened.
        return app.settle();
    }

    /** The grid cell of the section on screen that holds the name. */
    private View cell(String name) {
        View cell = find(home.findViewById(R.id.listView), name);
        // On failure the message lists the texts home shows, to see what was there instead.
        assertNotNull(AppDriver.describe(home), cell);
        return cell;
    }

    /** The view that handles clicks (a grid cell) around the text view showing the text. */
    private static View find(View v, String text) {
        // Only an exact match of the whole text counts.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                // Climbs one level per return while the parent handles clicks and the found view
                // does not. Trace: TextView in a plain layout in a clickable cell; the layout
                // returns the TextView and the cell returns itself.
                if (f != null) return f.hasOnClickListeners() || !v.hasOnClickListeners() ? f : v;
            }
        }
        return null;
    }

    /** The texts a person sees in the view, space-separated. */
    private static String shown(View v) {
        StringBuilder out = new StringBuilder();
        collect(v, out);
        // Whitespace inside and between texts collapses to single spaces, e.g. "Prueba
        // superada\n+5 pts" becomes "Prueba superada +5 pts".
        return out.toString().trim().replaceAll("\\s+", " ");
    }

    private static void collect(View v, StringBuilder out) {
        // Invisible or gone views are skipped together with all their children.
        if (v.getVisibility() != View.VISIBLE) return;
        // An empty TextView adds only a space, which the collapse in shown() removes.
        if (v instanceof TextView) out.append(' ').append(((TextView) v).getText());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The result popup on screen. */
    private static String popup() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails if the latest dialog is already dismissed, so an old popup cannot pass for a new
        // one.
        assertTrue(d.isShowing());
        return shown(d.getWindow().getDecorView());
    }

    /** Presses a button of the result popup. */
    private void press(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // The button may start or finish screens, so the driver follows them.
        app.settle();
    }

    private static String message(Dialog d) {
        // String.valueOf turns a missing message into "null" instead of failing startsWith.
        return String.valueOf(shadowOf((AlertDialog) d).getMessage());
    }

    private static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        // Runs the work the click handler posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits (a background image load may come first) until an alert dialog with the message shows,
     * and returns it.
     */
    private static AlertDialog dialog(String message) throws InterruptedException {
        // Up to 100 rounds with 200 ms of real sleep, about 20 seconds in all.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Searches all shown dialogs, not only the latest, since another dialog may have
                // opened after this one.
                if (d instanceof AlertDialog && d.isShowing() && message.equals(message(d))) return (AlertDialog) d;
            }
            Thread.sleep(200);
        }
        throw new AssertionError("no dialog " + message);
    }

    /** The game page going to its end address with the score, as the game does when it ends. */
    private boolean end(WebView web, int score) throws Exception {
        // Appends "&end&data=" and the URL-encoded JSON to the loaded address; a score of 120
        // gives data=%7B%22puntuacion%22%3A120%7D.
        boolean handled = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, shadowOf(web).getLastLoadedUrl()
                + "&end&data=" + URLEncoder.encode("{\"puntuacion\":" + score + "}", "UTF-8"));
        app.settle();
        return handled;
    }

    /**
     * Records a video on the video challenge screen: the camera app writes it to the output the
     * screen asks for and answers OK. Returns the capture intent.
     */
    private Intent record(Activity reto, byte[] video) throws Exception {
        reto.findViewById(R.id.grabar).performClick();
        Intent capture = startedForResult(reto, MediaStore.ACTION_VIDEO_CAPTURE);
        // Writes the video where EXTRA_OUTPUT points, as the camera app would.
        Files.write(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), video);
        // Delivered through the started intent, so the screen receives the request code it asked
        // with.
        shadowOf(reto).receiveResult(capture, Activity.RESULT_OK, null);
        app.settle();
        return capture;
    }

    /** The latest intent the screen started for a result with this action (another app's screen). */
    private static Intent startedForResult(Activity a, String action) {
        Intent found = null;
        // Drains the whole queue and keeps the last match, so later calls see only intents started
        // after this one.
        for (ShadowActivity.IntentForResult r; (r = shadowOf(a).getNextStartedActivityForResult()) != null; ) {
            if (action.equals(r.intent.getAction())) found = r.intent;
        }
        assertNotNull(action, found);
        return found;
    }

    /** A small JPEG, as a gallery or camera app hands it over. */
    private static File jpeg(File f) throws Exception {
        // Creates the folder first, since the camera's output folder may not exist yet.
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(400, 240, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(250, 120, 20));
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /**
     * The system's media provider as far as a capture intent with a file output needs it (Android
     * scans the file first): the scan gives the file's uri back.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            // Unlike AppDriver.MediaStoreStandIn, it answers the scan with the file's own file
            // uri, not a media content uri.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        /**
         * The remaining provider methods do nothing and are never expected to be called here.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A Game item of the given subtype with the given JSON fields. */
    private static ItemGame game(String fields, String subtype) {
        // The fields are spliced into the JSON as they are, so they must be valid members
        // separated by commas.
        return new ItemGame("{\"id\":\"5620f1a0c0ffee00000000aa\",\"itemType\":\"Game\",\"name\":\"Jogo\","
                + "\"extra_data\":{\"subtype\":\"" + subtype + "\"}," + fields + "}");
    }

    /** Lock dates the given hours from now. */
    private static String dates(int fromHours, int toHours) {
        // The same UTC format as the item dates from the backend.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        // Example: dates(-1, 1) gives a start one hour before now and an end one hour after; the
        // long literal keeps the hour product in long arithmetic.
        return "\"lock_start_date\":\"" + f.format(new Date(now + fromHours * 3600000L))
                + "\",\"lock_end_date\":\"" + f.format(new Date(now + toHours * 3600000L)) + "\"";
    }
}
