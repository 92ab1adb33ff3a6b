/*
 * Static settings with built-in defaults that hold until loadAppSettings copies the stored
 * preferences over them; code that reads them earlier sees the defaults.
 */
package com.fenranor.harmoniumlite.services;

import com.fenranor.harmoniumlite.AppData;

import cslibgdxutils.CS;

/**
 * The settings the game reads, loaded from the preferences that the native side writes.
 */
public class AppSettings {
    public static final boolean DEFAULT_COLOR_KEY_MODE = false;
    public static final boolean DEFAULT_SHOW_PARTICLE_EFFECT = true;

    /**
     * The mode is kept as an AppMode ordinal, the form it has in preferences.
     */
    public static int appMode = AppMode.MODE_FULL_PIANO.ordinal();
    public static boolean isProUser = false;
    public static boolean colorKeyMode = DEFAULT_COLOR_KEY_MODE;
    public static boolean showParticleEffect = DEFAULT_SHOW_PARTICLE_EFFECT;

    public static void loadAppSettings() {
        // Each key falls back to the same default its field starts with.
        appMode = CS.csPrefs.getIntValue(AppData.pref_key_app_mode, AppMode.MODE_FULL_PIANO.ordinal());
        isProUser = CS.csPrefs.getBoolValue(AppData.pref_key_pro_user, false);
        colorKeyMode = CS.csPrefs.getBoolValue(AppData.pref_key_rainbow_keyboard, DEFAULT_COLOR_KEY_MODE);
        showParticleEffect = CS.csPrefs.getBoolValue(AppData.pref_key_show_particle_effect, DEFAULT_SHOW_PARTICLE_EFFECT);
    }
}
