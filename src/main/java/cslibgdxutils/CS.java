package cslibgdxutils;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * The game side's shared switches and helpers. The ad and paywall flags start off and are set from
 * the remote ads config on the native side.
 */
public class CS {
    private static final String TAG = "CS_DEBUG";

    /**
     * SHOW_LOGS gates debug only; error always logs.
     */
    public static boolean SHOW_LOGS = false;
    public static boolean SHOW_BANNER_ADS = false;
    public static boolean SHOW_INTERSTITIAL_ADS = false;
    public static boolean SHOW_VIDEO_ADS = false;
    public static boolean SHOW_HOME_SCREEN_ADS = false;
    public static boolean IS_PAYWALL_FOR_LESSON = false;
    public static boolean IS_HARD_PAYWALL = false;
    public static boolean SHOW_UNPUBLISHED_MELODY = false;

    /**
     * These stay null until init runs.
     */
    public static CSPrefs csPrefs;
    public static CSUtils csUtils;
    public static CSDevice device;

    /**
     * Opens the preferences named prefFileName; on Android they are the same store that the native
     * side writes under that name. The recordings themselves are kept by the native side in
     * recordingDir.
     */
    public static void init(Game game, String prefFileName, String recordingDir) {
        csPrefs = new CSPrefs(Gdx.app.getPreferences(prefFileName));
        csUtils = new CSUtils();
        device = new CSDevice();
        // recordingDir is only logged here.
        debug("CS ready, recordings in " + recordingDir);
    }

    public static void debug(String msg) {
        if (SHOW_LOGS) Gdx.app.log(TAG, msg);
    }

    public static void error(String msg) {
        Gdx.app.error("CS_ERROR", msg);
    }

    /**
     * Typed access to the preferences; every write is flushed at once so the native side reads it.
     */
    public static class CSPrefs {
        private final Preferences preferences;

        public CSPrefs(Preferences preferences) {
            this.preferences = preferences;
        }

        public int getIntValue(String key, int defValue) {
            // A missing key gives defValue.
            return preferences.getInteger(key, defValue);
        }

        public void setIntValue(String key, int value) {
            // flush writes at once; without it the native side could read the old value.
            // setBoolValue does the same.
            preferences.putInteger(key, value).flush();
        }

        public String getStringValue(String key, String defValue) {
            return preferences.getString(key, defValue);
        }

        public boolean getBoolValue(String key, boolean defValue) {
            return preferences.getBoolean(key, defValue);
        }

        public void setBoolValue(String key, boolean value) {
            preferences.putBoolean(key, value).flush();
        }
    }

    public static class CSDevice {
        /**
         * The size of the drawing surface, in pixels.
         */
        public int getScreenWidth() {
            return Gdx.graphics.getWidth();
        }

        public int getScreenHeight() {
            return Gdx.graphics.getHeight();
        }
    }
}
