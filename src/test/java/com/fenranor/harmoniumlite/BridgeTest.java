/*
 * Robolectric tests of the native calls the game makes through CSService on a started game
 * activity. They cover file and app sharing, the feedback email, banner visibility, interstitial
 * and app-open ads, analytics and messaging events, and a launch that carries a url. Outcomes are
 * read from the intents the activity started, unwrapped from their chooser, or from log lines
 * counted by tag. setUp clears the logs and turns the interstitial flag off before each test, so
 * every count starts at zero.
 */
package com.fenranor.harmoniumlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;

import cslibgdxutils.CS;

/** What the game asks of the native side through CSService. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private CSServiceImpl game;

    @Before
    public void setUp() {
        CS.SHOW_INTERSTITIAL_ADS = false;
        ShadowLog.clear();
        game = NativeRig.startGame();
    }

    /**
     * Takes the next started activity, which must be a chooser, and returns the intent it wraps;
     * each call uses up one started activity.
     */
    private Intent chosen() {
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private long logged(String tag, String text) {
        // Counts the log lines under the tag that contain the text, so every matching line adds
        // one.
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.contains(text)).count();
    }

    @Test
    public void shareFileSendsAnExistingFileOnly() throws Exception {
        NativeRig.resetFileProvider();
        File file = new File(game.getExternalFilesDir(AppData.RECORDING_DIR), "take.m4a");
        // The file has not been created yet, so sharing it must start nothing.
        game.shareFile(file.getAbsolutePath());
        assertNull(shadowOf(game).getNextStartedActivity());

        assertTrue(file.createNewFile());
        game.shareFile(file.getAbsolutePath());
        Intent share = chosen();
        assertEquals("audio/*", share.getType());
        // The content uri maps the recordings folder to the provider's recordings path and keeps
        // the file name.
        assertEquals(Uri.parse("content://com.fenranor.harmoniumlite.fileprovider/recordings/take.m4a"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
        // The read grant lets the receiving app open the content uri.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void shareAppAndEmailStartTheirChoosers() {
        game.shareApp("Play with me");
        Intent share = chosen();
        assertEquals("Harmonium Lite", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The expected text is the message followed by two line breaks.
        assertEquals("Play with me\n\n", share.getStringExtra(Intent.EXTRA_TEXT));

        game.sendEmail("someone@example.com", "Hello", "Body");
        Intent email = chosen();
        // The address comes from the app, not from the to argument passed in.
        assertEquals("support@example.com", email.getData().getSchemeSpecificPart());
        assertEquals("Hello", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void theBannerShowsAndHides() {
        ViewGroup root = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        AdView banner = (AdView) root.getChildAt(1);
        game.setBannerAdVisibility(false);
        // Visibility changes are posted to the main looper, so it is idled before each check.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, banner.getVisibility());
        game.setBannerAdVisibility(true);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void theInterstitialShowsOnlyWithTheRemoteFlagAndNotToProUsers() {
        game.showInterstitialAd();
        ShadowLooper.idleMainLooper();
        // With the remote flag off, nothing is shown.
        assertEquals(0, logged("MobileAds", "InterstitialAd shown"));

        CS.SHOW_INTERSTITIAL_ADS = true;
        game.showInterstitialAd();
        ShadowLooper.idleMainLooper();
        assertEquals(1, logged("MobileAds", "InterstitialAd shown"));

        // A new game is started after the pro flag is written, and its call must leave the count
        // at 1.
        NativeRig.prefs().setBooleanValue(AppData.pref_key_pro_user, true);
        CSServiceImpl proGame = NativeRig.startGame();
        proGame.showInterstitialAd();
        ShadowLooper.idleMainLooper();
        assertEquals(1, logged("MobileAds", "InterstitialAd shown"));
    }

    @Test
    public void firebaseHearsTheAppOpenAndTheGamesEventsAndTheBroadcastTopic() {
        game.logFirebaseEvent("lesson_done");
        // app_open is logged by the start alone; the test never sends it.
        assertEquals(1, logged("FirebaseAnalytics", "event app_open"));
        assertEquals(1, logged("FirebaseAnalytics", "event lesson_done"));
        assertEquals(1, logged("FirebaseMessaging", "subscribed to broadcast"));
    }

    @Test
    public void anAppOpenAdShowsOnTheActivityThatReturnsToTheForeground() {
        // On a device the manifest's provider starts the process lifecycle; Robolectric leaves it.
        org.robolectric.Robolectric.setupContentProvider(androidx.lifecycle.ProcessLifecycleOwnerInitializer.class);
        // A game destroyed, as on rotation, no longer takes part.
        org.robolectric.Robolectric.buildActivity(CSServiceImpl.class, new Intent()).setup().pause().stop().destroy();
        // The live game; its own first start must show no app-open ad.
        ActivityController<CSServiceImpl> controller =
                org.robolectric.Robolectric.buildActivity(CSServiceImpl.class, new Intent()).setup();
        ShadowLooper.idleMainLooper();
        assertEquals(0, logged("MobileAds", "AppOpenAd shown"));
        ActivityController<RecordingSettingsActivity> tabs =
                org.robolectric.Robolectric.buildActivity(RecordingSettingsActivity.class).setup();
        // Both activities go to the background, and two seconds of idle let the process
        // lifecycle's delayed stop event fire.
        controller.pause().stop();
        tabs.pause().stop();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Bringing the tabs activity back returns the process to the foreground, and the ad must
        // show on that activity, whose toString appears in the log text.
        tabs.start().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(1, logged("MobileAds", "AppOpenAd shown on " + tabs.get()));
    }

    @Test
    public void aLaunchWithAUrlOpensItAndOneWithoutOpensNothing() {
        // The game from setUp had no url extra, so it started nothing.
        assertNull(shadowOf(game).getNextStartedActivity());
        CSServiceImpl fromNotification = NativeRig.startGame(new Intent().putExtra("url", "https://studio.example/news"));
        Intent opened = shadowOf(fromNotification).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://studio.example/news", opened.getDataString());
        // Opening the url must leave the game running rather than finishing it.
        assertFalse(fromNotification.isFinishing());
    }
}
