/*
 * Robolectric tests drive the app from its launcher activity through AppDriver. Each test first
 * starts the servers, then launches the splash screen and follows the activities it starts. The
 * tests check three things: the splash hands off to MainActivity after its delay and then to
 * sign-up on a first run, a touch skips that delay, and with no active network an alert offers
 * Ignore or Exit.
 */
package com.zalvodex.remaxpros;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J1: the launcher's splash, the home screen after it, and the first run's sign-up. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Before
    public void servers() throws Exception {
        AppDriver.startServers();
    }

    @Test
    public void splashOpensHomeAfterItsDelayThenSignUpOnFirstRun() throws Exception {
        // The clock starts before launch, so the 1500 ms floor checked below covers the whole time
        // from launch until MainActivity is followed.
        long began = System.currentTimeMillis();
        Activity splash = AppDriver.launch();
        assertTrue(splash instanceof SplashActivity);
        assertTrue(AppDriver.follow(5000) instanceof MainActivity);
        assertTrue(System.currentTimeMillis() - began >= 1500);
        // The splash finishes itself once it hands off, so Back cannot return to it.
        assertTrue(splash.isFinishing());
        // Sign-up follows home only because this is a first run, with no registration yet; it may
        // take up to 10 s.
        assertTrue(AppDriver.follow(10000) instanceof SignupPageActivity);
    }

    @Test
    public void aTouchSkipsTheDelay() throws Exception {
        Activity splash = AppDriver.launch();
        // A lone ACTION_DOWN at (5, 5), with down and event times of 0, is enough to skip the
        // delay; no ACTION_UP is sent.
        splash.findViewById(R.id.splashRoot).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Only the started intent's component is checked, so the test does not wait for the delay
        // or for the activity itself.
        Intent home = AppDriver.nextStarted();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void offlineStartOffersIgnoreOrExitAndIgnoreGoesOn() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the app sees "offline" here.
        shadowOf(cm).setActiveNetworkInfo(null);
        AppDriver.launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No Internet Connection", shadowOf(dialog).getTitle().toString());
        assertEquals("Ignore", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Exit", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppDriver.follow(5000) instanceof MainActivity);
        // The positive button both dismisses the dialog and lets the launch go on to home.
        assertFalse(dialog.isShowing());
    }
}
