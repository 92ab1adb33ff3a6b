/*
 * Decides which screen the Game shows and keeps banner and interstitial ads in step with the
 * selected mode. At start it loads settings, shows the splash screen, builds the screen for the
 * stored mode and sets banner ads. While renderLoop is called, each call that finds the mode
 * screen done loading hands it to AppEntry.setScreen. On resume it reloads settings, rebuilds the
 * screen when the preference flag says the mode changed, and reopens the paywall when the cancel
 * flag is set. State is shared through the static AppSettings and the CS.csPrefs preferences.
 */
package com.fenranor.harmoniumlite;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.fenranor.harmoniumlite.screens.common.CSScreen;
import com.fenranor.harmoniumlite.screens.dual.DualScreen;
import com.fenranor.harmoniumlite.screens.full.FullScreen;
import com.fenranor.harmoniumlite.screens.learn.LearnScreen;
import com.fenranor.harmoniumlite.screens.loading.LoadingScreen;
import com.fenranor.harmoniumlite.screens.splash.SplashScreen;
import com.fenranor.harmoniumlite.screens.twin.TwinScreen;
import com.fenranor.harmoniumlite.services.AppMode;
import com.fenranor.harmoniumlite.services.AppSettings;

import cslibgdxutils.CS;

public class AppController {

    /**
     * The mode screen; it is null only briefly while checkForModeUpdate swaps one screen for
     * another.
     */
    private CSScreen appScreen;
    /**
     * Mode the current appScreen was built for, compared against the freshly loaded
     * AppSettings.appMode.
     */
    private AppMode currentAppMode;
    private AppEntry appEntry;
    private SpriteBatch appCanvas;

    public AppController(AppEntry appEntry, SpriteBatch appCanvas) {
        if (CS.SHOW_LOGS) Gdx.app.setLogLevel(Application.LOG_DEBUG);
        this.appEntry = appEntry;
        this.appCanvas = appCanvas;
    }

    /**
     * Settings must load first, because setupAppModeScreen indexes AppMode.values() with
     * AppSettings.appMode, and banner setup reads currentAppMode, so it must come last.
     */
    public void init() {
        updateSettings();
        setupSplashScreen();
        setupAppModeScreen();
        setupBannerAdsForMode();
    }

    public void renderLoop() {
        if (appScreen != null && appScreen.isFinishedLoading()) {
            appEntry.setScreen(appScreen);
        }
    }

    private void setupSplashScreen() {
        appEntry.setScreen(new SplashScreen(appCanvas, this));
    }

    private void setupLoadingScreen() {
        appEntry.setScreen(new LoadingScreen(appCanvas, this));
    }

    /**
     * Clears the flag when it is set, so a change is acted on only once. Example: flag set,
     * current FULL, stored FULL gives false; current LEARN, stored LEARN gives true, so learn mode
     * reloads even without a mode change.
     */
    private boolean isAppModeChanged() {
        if (CS.csPrefs.getBoolValue(AppData.pref_key_is_app_mode_changed, false)) {
            CS.csPrefs.setBoolValue(AppData.pref_key_is_app_mode_changed, false);
            return (currentAppMode != AppMode.values()[AppSettings.appMode] || currentAppMode == AppMode.MODE_LEARN);
        }
        return false;
    }

    private void setupAppModeScreen() {
        // AppSettings.appMode must be a valid AppMode ordinal, or this indexing throws.
        currentAppMode = AppMode.values()[AppSettings.appMode];

        switch (currentAppMode) {
            case MODE_FULL_PIANO:
                CS.debug("Loading full mode");
                appScreen = new FullScreen(appCanvas, this);
                break;
            case MODE_LEARN:
                CS.debug("Loading learning mode");
                appScreen = new LearnScreen(appCanvas, this);
                break;
            case MODE_DUAL_PIANO:
                appScreen = new DualScreen(appCanvas, this);
                break;
            case MODE_TWIN_PIANO:
                CS.debug("Loading twin mode");
                appScreen = new TwinScreen(appCanvas, this);
                break;
            default:
                CS.error("Unknown app mode: " + currentAppMode);
        }
        // The screen loads after init; renderLoop swaps it in once isFinishedLoading is true.
        appScreen.init();
    }

    /**
     * The flag is not cleared here, so the paywall reappears on every resume while it stays true.
     */
    private void didUserCancelPaywall() {
        if (CS.csPrefs.getBoolValue(AppData.pref_key_did_user_cancel_paywall, false)) {
            showPaywall();
        }
    }

    /**
     * The old screen is disposed and nulled first so renderLoop cannot show it again; the loading
     * screen stays visible until the new mode screen reports it has finished loading.
     */
    private void checkForModeUpdate() {
        if (isAppModeChanged()) {
            appScreen.dispose();
            appScreen = null;
            setupLoadingScreen();
            setupAppModeScreen();
            setupAdsForMode();
        }
    }

    /**
     * Non-pro users see an interstitial on each mode switch; banner visibility is then reset for
     * the new mode.
     */
    private void setupAdsForMode() {
        if (!AppSettings.isProUser) {
            appEntry.csService.showInterstitialAd();
        }
        setupBannerAdsForMode();
    }

    /**
     * Only full piano mode shows a banner, and only for non-pro users: isProUser false in
     * MODE_FULL_PIANO gives visibility true, every other mode gives false.
     */
    private void setupBannerAdsForMode() {
        switch (currentAppMode) {
            case MODE_FULL_PIANO:
                appEntry.csService.setBannerAdVisibility(!AppSettings.isProUser);
                break;

            case MODE_LEARN:
            case MODE_DUAL_PIANO:
            case MODE_TWIN_PIANO:
                appEntry.csService.setBannerAdVisibility(false);
                break;
        }
    }

    public void pause() {

    }

    /**
     * Settings reload first so both the mode check and the paywall check read current preferences.
     */
    public void resume() {
        CS.debug("Resuming app");
        updateSettings();
        checkForModeUpdate();
        didUserCancelPaywall();
    }

    public boolean isRecordingAllowed() {
        return appEntry.csService.isRecordingAllowed();
    }


    public void askForPermission() {
        CS.debug("Asking for permission");
        appEntry.csService.checkRecordPermission();
    }


    public boolean toggleRecordingState() {
        CS.debug("Toggling recording state");
        return appEntry.csService.toggleRecording(true);
    }

    /**
     * Only a grant reaches the screen; a decline is only logged.
     */
    public void onPermissionGranted(String permission, boolean isGranted) {
        CS.debug(permission + " : " + isGranted);
        if (isGranted) {
            appScreen.onPermissionGranted(permission, true);
        } else {
            CS.debug("Couldn't start record, Permission Declined");
        }
    }

    public void openFullMode() {
        // Writes the full mode's ordinal and raises the change flag, then reloads settings so
        // checkForModeUpdate reads the new mode at once.
        CS.csPrefs.setIntValue(AppData.pref_key_app_mode, AppMode.MODE_FULL_PIANO.ordinal());
        CS.csPrefs.setBoolValue(AppData.pref_key_is_app_mode_changed, true);
        updateSettings();
        checkForModeUpdate();
    }

    /**
     * Releases the batch and VisUI through AppEntry.dispose before asking libGDX to exit.
     */
    public void exitApp() {
        appEntry.dispose();
        Gdx.app.exit();
    }

    public void showHomeScreenAdvert() {
        if (!AppSettings.isProUser) {
            appEntry.csService.showHomeScreenAdvert();
        }
    }

    /**
     * Goes to whichever screen is currently set, which may be the splash, loading or mode screen.
     */
    public void resize(int width, int height) {
        appEntry.getScreen().resize(width, height);
    }

    public void openNativeActivity() {
        appEntry.csService.loadNativeActivity();
    }

    public void showPaywall() {
        appEntry.csService.showNativePaywall();
    }

    public void updateSettings() {
        CS.debug("Updating app settings");
        AppSettings.loadAppSettings();
    }

    public void showMetronomeDialog() {
        appEntry.csService.showNativeDialog(0);
    }
}
