/*
 * Drives the game's home-screen advert against a local server that the test rig points every
 * request at. Each test first turns the home-screen, interstitial and lesson-paywall flags off,
 * then asks for the advert and lets the main looper run until the config or the image has arrived.
 * Any of those flags found true afterwards was therefore set by the fetched config.
 */
package com.fenranor.harmoniumlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cslibgdxutils.CS;

/** The home-screen advert: the ads config from the server, then the image advert. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenAdvertTest {
    private CSServiceImpl game;

    @Before
    public void setUp() throws Exception {
        NativeRig.useServer();
        CS.SHOW_HOME_SCREEN_ADS = false;
        CS.SHOW_INTERSTITIAL_ADS = false;
        CS.IS_PAYWALL_FOR_LESSON = false;
        game = NativeRig.startGame();
    }

    /**
     * The latest dialog counts as the advert only if it holds the ad image view; any other dialog,
     * or none at all, gives null.
     */
    private Dialog advert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.findViewById(R.id.adImageView) != null ? dialog : null;
    }

    @Test
    public void theConfigSetsTheAdFlagsAndTheImageAdvertOpensItsLink() {
        game.showHomeScreenAdvert();
        // Waiting for a drawable, not just for the dialog, makes sure the image has been
        // downloaded and set before the flags and the tap are checked.
        NativeRig.await(() -> advert() != null
                && ((ImageView) advert().findViewById(R.id.adImageView)).getDrawable() != null);
        assertTrue(CS.SHOW_BANNER_ADS && CS.SHOW_INTERSTITIAL_ADS && CS.SHOW_HOME_SCREEN_ADS && CS.IS_PAYWALL_FOR_LESSON);
        assertFalse(CS.SHOW_VIDEO_ADS || CS.IS_HARD_PAYWALL);

        advert().findViewById(R.id.adImageView).performClick();
        // The tap leaves a view intent for the linked store page, which Robolectric records
        // instead of opening.
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.tablalite", opened.getDataString());

        // With no app for the link, a tap opens nothing and the advert stays.
        shadowOf(game.getApplication()).checkActivities(true);
        advert().findViewById(R.id.adImageView).performClick();
        assertTrue(advert().isShowing());
    }

    @Test
    public void noAdvertWhenTheLinkedAppIsInstalled() throws Exception {
        PackageInfo tabla = new PackageInfo();
        tabla.packageName = "com.example.tablalite";
        tabla.applicationInfo = new android.content.pm.ApplicationInfo();
        tabla.applicationInfo.packageName = tabla.packageName;
        shadowOf(game.getPackageManager()).installPackage(tabla);

        game.showHomeScreenAdvert();
        // Once the home-screen flag turns true the config has been applied; the short sleep and
        // one more idle give the advert a chance to appear before the check that none did.
        NativeRig.await(() -> CS.SHOW_HOME_SCREEN_ADS);
        Thread.sleep(300);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertNull(advert());
        assertNotNull(game);
    }
}
