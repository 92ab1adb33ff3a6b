/*
 * Robolectric tests of the launch flow. The launcher shows the consent dialog, and an answer
 * starts the game activity. The game builds a layout with the rendering surface first and the
 * banner second. On a second launch after an answer, no new dialog appears and the launcher goes
 * straight to the game.
 */
package com.fenranor.harmoniumlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;

import com.badlogic.gdx.Gdx;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherAsksConsentThenStartsTheGameWithItsBanner() {
        // setup runs create, start and resume, so the consent dialog is already showing when it
        // returns.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        AlertDialog consent = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        consent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the tasks the click posted to the main looper, so the next activity has been
        // started before it is read.
        ShadowLooper.idleMainLooper();

        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(CSServiceImpl.class.getName(), started.getComponent().getClassName());
        System.out.println("Started: " + launcher.getClass().getSimpleName() + ", consent answered");

        // Built from the intent the launcher started, so the game gets the same extras it would
        // get on a device.
        ActivityController<CSServiceImpl> controller = Robolectric.buildActivity(CSServiceImpl.class, started).setup();
        CSServiceImpl game = controller.get();
        ShadowLooper.idleMainLooper();
        ViewGroup layout = (ViewGroup) game.findViewById(android.R.id.content);
        // The first child of the content view holds the surface at index 0 and the banner at index
        // 1; the assertions below fix that order.
        ViewGroup root = (ViewGroup) layout.getChildAt(0);
        assertNotNull(Gdx.app);
        assertTrue(root.getChildAt(0) instanceof android.view.SurfaceView);
        assertTrue(root.getChildAt(1) instanceof AdView);
        System.out.println("Started: " + game.getClass().getSimpleName() + " with "
                + root.getChildAt(0).getClass().getSimpleName() + " and banner " + root.getChildAt(1).getClass().getSimpleName());
    }

    @Test
    public void consentIsAskedOnceAndRememberedOnTheNextLaunch() {
        LauncherActivity first = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        AlertDialog consent = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Declining counts as an answer just as accepting does, so the game still starts.
        consent.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(shadowOf(first).getNextStartedActivity());

        LauncherActivity next = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The latest dialog is still the one from the first launch, which shows that the second
        // launch opened none.
        assertSame(consent, ShadowAlertDialog.getLatestDialog());
        assertEquals(CSServiceImpl.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }
}
