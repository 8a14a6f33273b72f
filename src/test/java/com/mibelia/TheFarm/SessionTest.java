package com.mibelia.TheFarm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Session jobs, each run from the app's own screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final AppDriver app = new AppDriver();

    @Before
    public void backend() {
        AppDriver.backend();
    }

    @Test
    public void logInFromTheLastOnboardingPageStoresTheSession() {
        Activity login = app.launch(new Intent(ctx, Login.class));
        ViewPager pager = (ViewPager) login.findViewById(R.id.pager);
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        pager.findViewById(R.id.iniciarSesion).performClick();

        Activity form = app.settle();
        assertEquals(IniciarSesion.class, form.getClass());
        EditText mail = (EditText) form.findViewById(R.id.eMail);
        mail.setText("demo@farm.example");
        mail.requestFocus();
        ((EditText) form.findViewById(R.id.ePass)).setText("granja123");
        form.findViewById(R.id.boton).performClick();

        assertEquals(Principal.class, app.settle().getClass());
        SharedPreferences prefs = ctx.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("login", false));
        assertEquals("1001", prefs.getString("autoID", null));
        assertEquals("demo", prefs.getString("userName", null));
        assertTrue(prefs.getString("token", "").length() > 0);
    }
}
