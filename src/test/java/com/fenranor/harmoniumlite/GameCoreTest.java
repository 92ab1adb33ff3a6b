/*
 * Robolectric tests that the game's settings, its controller and its preferences read and write
 * the same store the native side uses. setUp starts a game activity, takes its private appEntry
 * field by reflection and runs CS.init on it. That way CS.csPrefs is open before any test runs.
 */
package com.fenranor.harmoniumlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.fenranor.harmoniumlite.services.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import cslibgdxutils.CS;

/** The game's settings and controller on the AppEntry of a real CSServiceImpl. */
@RunWith(RobolectricTestRunner.class)
public class GameCoreTest {
    private CSServiceImpl game;
    private AppEntry appEntry;

    @Before
    public void setUp() throws Exception {
        game = NativeRig.startGame();
        // appEntry is private, so reflection makes it readable.
        Field field = CSServiceImpl.class.getDeclaredField("appEntry");
        field.setAccessible(true);
        appEntry = (AppEntry) field.get(game);
        // What AppEntry.create does first, before the GL work that Robolectric cannot run.
        CS.init(appEntry, AppData.PREF_FILE_NAME, AppData.RECORDING_DIR);
    }

    @Test
    public void theSettingsAreReadFromWhatTheNativeSideWrote() {
        // The first load sees only defaults: mode 0, no pro user and particles on.
        AppSettings.loadAppSettings();
        assertEquals(0, AppSettings.appMode);
        assertFalse(AppSettings.isProUser);
        assertTrue(AppSettings.showParticleEffect);

        NativeRig.prefs().setIntValue(AppData.pref_key_app_mode, 2);
        NativeRig.prefs().setBooleanValue(AppData.pref_key_pro_user, true);
        NativeRig.prefs().setBooleanValue(AppData.pref_key_rainbow_keyboard, true);
        NativeRig.prefs().setBooleanValue(AppData.pref_key_show_particle_effect, false);
        // Loads again after the native writes, and the new values must replace those from the
        // first load.
        AppSettings.loadAppSettings();
        assertEquals(2, AppSettings.appMode);
        assertTrue(AppSettings.isProUser && AppSettings.colorKeyMode);
        assertFalse(AppSettings.showParticleEffect);
    }

    @Test
    public void resumeShowsThePaywallAgainOnlyAfterACancelledHardPaywall() {
        AppController controller = new AppController(appEntry, null);
        // Without the cancelled-paywall flag, resume starts no activity.
        controller.resume();
        assertNull(shadowOf(game).getNextStartedActivity());

        NativeRig.prefs().setBooleanValue(AppData.pref_key_did_user_cancel_paywall, true);
        // Once the flag is set, resume must open the paywall activity.
        controller.resume();
        assertEquals(PaywallActivity.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theGameSideWritesTheSameStoreTheNativeSideReads() {
        // Written through the game-side prefs, whose setters flush at once, so the native helper
        // reads the value back straight away.
        CS.csPrefs.setIntValue(AppData.pref_key_app_mode, 0);
        CS.csPrefs.setBoolValue(AppData.pref_key_is_app_mode_changed, true);
        assertTrue(NativeRig.prefs().getBoolValue(AppData.pref_key_is_app_mode_changed, false));
    }
}
