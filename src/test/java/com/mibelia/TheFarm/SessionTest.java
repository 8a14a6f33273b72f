/*
 * Drives the app under Robolectric through its session flows: the onboarding pages, log-in,
 * password reminder, Facebook sign-up, registration with a gallery or camera photo, the profile
 * photo upload, log-out and the exit prompt. Each test starts the app from its launch intent
 * through AppDriver and clicks real views. It then settles the app until a condition holds, and
 * checks the top activity, the latest toast, the "preferences" SharedPreferences and the backend's
 * answers. The helpers at the end share one pattern: act, then settle again and again until the
 * expected screen, toast or stored value appears or thirty seconds pass.
 */
package com.mibelia.TheFarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import com.mibelia.TheFarm.Customs.LoginDataPickerActivity;
import com.mibelia.TheFarm.Utilities.FacebookAPI;
import com.mibelia.TheFarm.Utilities.ImageUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Session jobs, each run from the app's own screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SessionTest {

    /**
     * Application context; expected texts are read from the app's string resources through it, so
     * the assertions follow the resources rather than literals.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final AppDriver app = new AppDriver();
    /**
     * The same preferences file the app writes its session to; the tests read the keys login,
     * autoID, userName, token and urlimg from it.
     */
    private final SharedPreferences prefs = ctx.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    /**
     * Assigned anew before each test; its file field tells where the camera photo was written.
     */
    private AppDriver.MediaStoreStandIn media;

    /**
     * Runs before every test: calls AppDriver.backend() and registers MediaStoreStandIn under the
     * MediaStore authority, so content URIs with that authority reach it.
     */
    @Before
    public void backend() {
        AppDriver.backend();
        media = Robolectric.setupContentProvider(AppDriver.MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    @Test
    public void onboardingShowsFourPagesTheLastWithButtonsAndTheTerms() {
        Activity login = app.launch(launcher());
        ViewPager pager = (ViewPager) login.findViewById(R.id.pager);
        // Four pages: three titled ones, checked in the loop at indices 0 to 2, then the page with
        // the buttons.
        assertEquals(4, pager.getAdapter().getCount());
        int[] titles = {R.string.carrusel_titulo_0, R.string.carrusel_titulo_1, R.string.carrusel_titulo_2};
        for (int i = 0; i < 3; i++) {
            page(pager, i);
            assertTrue(AppDriver.describe(login).contains(ctx.getString(titles[i])));
        }
        page(pager, 3);
        String last = AppDriver.describe(login);
        // Only the last page offers register and log in; the guest entry must be absent and the
        // page indicator invisible there.
        assertTrue(last.contains(ctx.getString(R.string.registrarse)) && last.contains(ctx.getString(R.string.iniciar_sesion)));
        assertFalse(last.contains(ctx.getString(R.string.invitado)));
        assertEquals(View.INVISIBLE, login.findViewById(R.id.indicator).getVisibility());

        // The terms link is inside the pager's last page, so it is looked up through the pager;
        // the opened WebView activity's first content child is an Android WebView whose last
        // loaded URL is compared.
        pager.findViewById(R.id.condiciones).performClick();
        Activity web = app.settle();
        assertEquals(WebView.class, web.getClass());
        View page = ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://policy.example/politica/index.html", shadowOf((android.webkit.WebView) page).getLastLoadedUrl());
    }

    @Test
    public void logInFromTheLastOnboardingPageStoresTheSession() {
        Activity form = openFromLastPage(R.id.iniciarSesion);
        assertEquals(IniciarSesion.class, form.getClass());
        type(form, R.id.eMail, "demo@farm.example");
        type(form, R.id.ePass, "granja123");
        form.findViewById(R.id.boton).performClick();

        // The log-in request goes to the backend, so settleOn keeps settling until Principal is on
        // top instead of trusting one settle.
        assertEquals(Principal.class, settleOn(Principal.class).getClass());
        assertTrue(prefs.getBoolean("login", false));
        assertEquals("1001", prefs.getString("autoID", null));
        assertEquals("demo", prefs.getString("userName", null));
        // The token's value comes from the backend; only its presence is checked.
        assertTrue(prefs.getString("token", "").length() > 0);
    }

    @Test
    public void logInNeedsEmailAndPasswordAndShowsAWrongPassword() {
        Activity form = openFromLastPage(R.id.iniciarSesion);
        View boton = form.findViewById(R.id.boton);
        // The email is left empty, so the first click must report noMail before the password is
        // looked at.
        type(form, R.id.ePass, "granja123");
        assertEquals(ctx.getString(R.string.noMail), toastAfter(boton));
        type(form, R.id.eMail, "demo@farm.example");
        // Two spaces must count as no password, so the check runs on blank text, not just empty
        // text.
        type(form, R.id.ePass, "  ");
        assertEquals(ctx.getString(R.string.noPassword), toastAfter(boton));
        type(form, R.id.ePass, "granja124");
        // The backend's own message is shown as the toast; the form stays on top and no session is
        // stored.
        assertEquals("Wrong email or password", toastAfter(boton));
        assertEquals(IniciarSesion.class, app.top().getClass());
        assertFalse(prefs.getBoolean("login", false));
    }

    @Test
    public void resetPasswordChecksTheAddressAndSendsAGoodOne() {
        Activity form = openFromLastPage(R.id.iniciarSesion);
        // Clicking txt switches the form to the reminder section; the button is looked up after
        // that click.
        form.findViewById(R.id.txt).performClick();
        View boton = form.findViewById(R.id.boton);
        // Order of checks: empty address, malformed address, unknown account, then a known one,
        // after which the reminder section is hidden.
        assertEquals(ctx.getString(R.string.debes_poner_algo), toastAfter(boton));
        type(form, R.id.eMailRecordar, "demo at farm");
        assertEquals(ctx.getString(R.string.mail_incorrecto), toastAfter(boton));
        type(form, R.id.eMailRecordar, "nobody@farm.example");
        assertEquals("No account with that email", toastAfter(boton));
        type(form, R.id.eMailRecordar, "demo@farm.example");
        assertEquals(ctx.getString(R.string.enviada_contraseña), toastAfter(boton));
        assertEquals(View.GONE, form.findViewById(R.id.ll_recordar).getVisibility());
    }

    @Test
    public void facebookProfileSignsUpStoresTheSessionAndOpensPrincipal() throws Exception {
        Activity login = app.launch(launcher());
        // nanoTime makes the id, name and email differ on each run.
        String id = "10" + System.nanoTime();
        // The Graph /me answer as LoginFragment passes it on; the birthday is not shared.
        FacebookAPI.registraFace(login, new JSONObject().put("id", id).put("name", "Fb " + id)
                .put("email", "fb" + id + "@farm.example").put("gender", "female")
                .put("img", "https://graph.example/" + id + "/picture"));

        assertEquals(Principal.class, settleOn(Principal.class).getClass());
        assertTrue(prefs.getBoolean("login", false));
        assertEquals("Fb " + id, prefs.getString("userName", null));
        assertEquals("https://graph.example/" + id + "/picture", prefs.getString("urlimg", null));
        assertTrue(prefs.getString("token", "").length() > 0);
    }

    @Test
    public void registerWithAGalleryPhotoUploadsItAndOpensPrincipal() throws Exception {
        Registro form = (Registro) openFromLastPage(R.id.registrarse);
        String name = "ana" + System.nanoTime();
        type(form, R.id.nombre, name);
        type(form, R.id.eMail, name + "@farm.example");
        type(form, R.id.ePass, "granja123");
        // Months count from 0, so month 2 is March and the field shows day/month/year as 5/3/1990.
        pickDate(form, 1990, 2, 5);
        assertEquals("5/3/1990", text(form, R.id.eData));
        pickGender(form, 1);
        assertEquals("Mujer", text(form, R.id.eGenero));

        // In the photo dialog boton1 leads to the gallery pick and boton2 to the camera.
        form.findViewById(R.id.img).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).findViewById(R.id.boton1).performClick();
        File picture = File.createTempFile("pic", ".jpg", ctx.getCacheDir());
        // The picture, 600 by 400, is written before the result is delivered so the app can read
        // it at once.
        jpeg(new FileOutputStream(picture), 600, 400);
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery answers with a picture larger than the crop.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        crop(form);

        form.findViewById(R.id.boton_entrar).performClick();
        assertEquals(Principal.class, settleOn(Principal.class).getClass());
        assertEquals(name, prefs.getString("userName", null));
        String url = prefs.getString("urlimg", "");
        Bitmap uploaded = BitmapFactory.decodeStream(get(url));
        // The 600 by 400 picture comes back from the backend as a 300 by 300 crop.
        assertEquals(300, uploaded.getWidth());
        assertEquals(300, uploaded.getHeight());
    }

    @Test
    public void registerChecksEachFieldAndShowsTheServersDetail() {
        Registro form = (Registro) openFromLastPage(R.id.registrarse);
        View boton = form.findViewById(R.id.boton_entrar);
        assertEquals(ctx.getString(R.string.rellena_campos), toastAfter(boton));
        // With nothing filled in, the app itself moves the focus to the email field.
        assertTrue(form.findViewById(R.id.eMail).isFocused());

        type(form, R.id.nombre, "demo2");
        type(form, R.id.eMail, "demo@farm.example");
        type(form, R.id.ePass, "granja123");
        pickGender(form, 0);
        // A birth date on 1 January thirteen years before the current year is rejected; 1990 is
        // then accepted.
        pickDate(form, Calendar.getInstance().get(Calendar.YEAR) - 13, 0, 1);
        assertEquals(ctx.getString(R.string.fecha_no_valida), toastAfter(boton));
        pickDate(form, 1990, 2, 5);
        type(form, R.id.eMail, "demo@farm");
        assertEquals(ctx.getString(R.string.mail_incorrecto), toastAfter(boton));
        type(form, R.id.eMail, "demo@farm.example");
        // A 7-character password is rejected; granja123, with 9 characters, passes.
        type(form, R.id.ePass, "granja1");
        assertEquals(ctx.getString(R.string.pass_incorrecto), toastAfter(boton));
        type(form, R.id.ePass, "granja123");
        // Every local check passes, so the toast is the backend's answer for an address that
        // already has an account.
        assertEquals("This email is already registered", toastAfter(boton));
        assertEquals(Registro.class, app.top().getClass());
    }

    @Test
    public void registerTakesItsPhotoFromTheCamera() throws Exception {
        Registro form = (Registro) openFromLastPage(R.id.registrarse);
        form.findViewById(R.id.img).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).findViewById(R.id.boton2).performClick();
        // The camera photo is only 120 by 80, yet the cropped file it leaves is 300 by 300.
        shoot(form);
        crop(form);

        Bitmap cropped = BitmapFactory.decodeFile(media.file.getPath());
        assertEquals(300, cropped.getWidth());
        assertEquals(300, cropped.getHeight());
    }

    /** The camera folders agree: the profile crops the camera photo from where the camera wrote it. */
    @Test
    public void profileCropsAndUploadsTheCameraPhoto() throws Exception {
        // Stores a signed-in session before launch, so the launch opens Principal, as the log-out
        // test asserts.
        AppDriver.storeSession();
        Activity main = app.launch(launcher());
        // The rl view sits in the drawer's header; after settling, the view photoPr is on screen.
        main.findViewById(R.id.left_drawer).findViewById(R.id.rl).performClick();
        app.settle();
        main.findViewById(R.id.photoPr).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).findViewById(R.id.boton2).performClick();
        shoot(main);
        // The camera must write into ImageUtils.FOLDER under external storage as photoProfile.jpg,
        // the file the profile then crops.
        assertEquals(new File(Environment.getExternalStorageDirectory() + ImageUtils.FOLDER, "photoProfile.jpg"), media.file);
        crop(main);

        // The upload finishes in the background, so the test waits until urlimg has been stored.
        settleUntil(() -> prefs.getString("urlimg", "").length() > 0);
        Bitmap uploaded = BitmapFactory.decodeStream(get(prefs.getString("urlimg", "")));
        assertEquals(300, uploaded.getWidth());
    }

    @Test
    public void logOutFromSettingsForgetsTheSessionAndReturnsToLogin() throws Exception {
        // The access_token is kept to ask the backend afterwards whether it is still signed in.
        String token = AppDriver.storeSession().getString("access_token");
        Activity main = app.launch(launcher());
        assertEquals(Principal.class, main.getClass());
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, 9, 9); // "Opciones", the ninth title under the header row
        app.settle();
        // cell_cat7 is the log-out cell of the options screen.
        main.findViewById(R.id.cell_cat7).performClick();

        assertEquals(Login.class, settleOn(Login.class).getClass());
        // Log-out finishes Principal, clears login and token from the preferences, and the backend
        // no longer accepts the token.
        assertTrue(main.isFinishing());
        assertFalse(prefs.getBoolean("login", false));
        assertFalse(prefs.contains("token"));
        assertFalse(AppDriver.backend().signedIn(token));
    }

    @Test
    public void logOutThatCannotReachTheBackendSaysSoAndKeepsTheSession() throws Exception {
        String token = AppDriver.storeSession().getString("access_token");
        Activity main = app.launch(launcher());
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 9, 9);
        app.settle();
        // Set only after the options screen is open; the assertions then expect the log-out
        // request to fail.
        System.setProperty("thefarm.api.endpoint", "http://127.0.0.1:1");
        try {
            main.findViewById(R.id.cell_cat7).performClick();
            app.settle();
        } finally {
            // Runs whether or not the click throws, before any assertion.
            AppDriver.backend();
        }
        assertEquals(ctx.getString(R.string.producido_error), ShadowToast.getTextOfLatestToast());
        // After the failure the error toast shows, the latest dialog is closed, Principal stays on
        // top and the session stays valid on both sides.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(main, app.top());
        assertTrue(prefs.getBoolean("login", false));
        assertTrue(AppDriver.backend().signedIn(token));
    }

    @Test
    public void backOnHomeAsksBeforeClosingTheApp() {
        AppDriver.storeSession();
        Activity main = app.launch(launcher());
        // The first back press is answered with the negative button and must leave the app open;
        // the second is answered with the positive one and must finish it.
        main.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ctx.getString(R.string.seguro_salir), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the work the button click posts before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());

        main.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    // ---- helpers ----

    private Intent launcher() {
        // The same launch intent the home screen would use, so the app picks its first screen
        // itself.
        return ctx.getPackageManager().getLaunchIntentForPackage("com.mibelia.TheFarm");
    }

    private static void page(ViewPager pager, int i) {
        // Without drawing, a smooth scroll never moves: the page is set at once.
        pager.setCurrentItem(i, false);
        // Idling lets the page change lay out before describe reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From the app's start, the button of the last onboarding page; returns the screen it opens. */
    private Activity openFromLastPage(int button) {
        Activity login = app.launch(launcher());
        ViewPager pager = (ViewPager) login.findViewById(R.id.pager);
        page(pager, 3);
        pager.findViewById(button).performClick();
        // Returns whatever activity is on top once the click has settled.
        return app.settle();
    }

    /** Types into a field as a person does: it takes the focus, then the text. */
    private static void type(Activity a, int id, String text) {
        EditText field = (EditText) a.findViewById(id);
        // Focus is requested first, so after several calls it rests on the last typed field, as it
        // would for a person.
        field.requestFocus();
        field.setText(text);
    }

    private static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    /**
     * settle() until the condition holds: the first request to the backend can take seconds on a
     * busy machine, longer than settle() waits.
     */
    private Activity settleUntil(BooleanSupplier done) {
        // Deadline of 30 000 ms. The app is always settled once; the condition is then checked
        // before each further settle. If it holds after the first settle, no loop runs. On timeout
        // the last top is returned and the caller's assertion fails.
        long end = System.currentTimeMillis() + 30000;
        Activity top = app.settle();
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) top = app.settle();
        return top;
    }

    private Activity settleOn(final Class<? extends Activity> screen) {
        return settleUntil(() -> screen.isInstance(app.top()));
    }

    /** Clicks and returns the text of the toast that answers. */
    private String toastAfter(View button) {
        // The count is taken before the click, and the wait lasts until it grows, so an earlier
        // toast with the same text is not mistaken for the answer.
        final int shown = ShadowToast.shownToastCount();
        button.performClick();
        settleUntil(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Picks a birth date (month from 0) in LoginDataPickerActivity, opened from the date field. */
    private void pickDate(Registro form, int year, int month, int day) {
        form.findViewById(R.id.eData).performClick();
        Activity picker = app.settle();
        assertEquals(LoginDataPickerActivity.class, picker.getClass());
        // From the content root, its first child and then that child's first child: the DatePicker
        // is at index 0 of that inner group and the confirm view at index 1.
        ViewGroup layout = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        layout = (ViewGroup) layout.getChildAt(0);
        ((DatePicker) layout.getChildAt(0)).updateDate(year, month, day);
        layout.getChildAt(1).performClick();
        // Confirming closes the picker and returns to the form.
        assertEquals(form, app.settle());
    }

    /** Picks a gender (0 Hombre, 1 Mujer) in the dialog the gender field opens. */
    private static void pickGender(Registro form, int which) {
        form.findViewById(R.id.eGenero).performClick();
        // Idling shows the dialog before an item is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
    }

    /** Answers the camera intent the screen just started, as the camera app: a small photo. */
    private void shoot(Activity screen) throws Exception {
        // The next activity started for a result must be the camera. A 120 by 80 JPEG is written
        // to the URI it named as output, and RESULT_OK comes back with no data, because the photo
        // is already at that URI.
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        jpeg(ctx.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), 120, 80);
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** Lets the crop screen, started by the screen, run and hands its result back. */
    private void crop(Activity screen) {
        // No assertions here; callers check the cropped size or the upload afterwards.
        app.settle();
    }

    /** Writes a JPEG picture of the given size and closes the stream. */
    private static void jpeg(OutputStream out, int width, int height) throws Exception {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(200, 120, 40));
        // A solid colour at quality 90 gives a valid JPEG whose decoded size matches the requested
        // width and height.
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // Closing completes the file before anything decodes it.
        out.close();
    }


    /** Reads a backend URL (https://<virtual host>/...) from the stand-in. */
    private static InputStream get(String url) throws Exception {
        // The URL is the failure message, so a wrong stored value shows in the report.
        assertTrue(url, url.startsWith("https://"));
        // The 8 characters of the scheme are dropped and the rest becomes the path: a URL with
        // host h and path p is fetched as /h/p on the backend's local port.
        return new URL("http://127.0.0.1:" + AppDriver.backend().port() + "/" + url.substring(8)).openStream();
    }
}
