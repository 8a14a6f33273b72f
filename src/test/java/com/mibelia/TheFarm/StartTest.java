package com.mibelia.TheFarm;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The app's start, as the launcher opens it; also the README's start command, which prints the screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void newUserGoesFromSplashToTheFirstOnboardingPage() {
        AppDriver.backend();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.mibelia.TheFarm");
        Activity screen = new AppDriver().launch(launcher);
        System.out.println(AppDriver.describe(screen));

        assertEquals(Login.class, screen.getClass());
        assertEquals(0, ((ViewPager) screen.findViewById(R.id.pager)).getCurrentItem());
    }
}
