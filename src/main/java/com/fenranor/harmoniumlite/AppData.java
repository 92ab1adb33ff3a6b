/*
 * Holds the preference key names used with CS.csPrefs, plus the preferences file name and
 * recording directory name that AppEntry passes to CS.init. Only some keys are final.
 */
package com.fenranor.harmoniumlite;

public class AppData {

    /**
     * Set by AppController.openFullMode, then read and cleared by AppController.isAppModeChanged.
     */
    public static final String pref_key_is_app_mode_changed = "pref_key_is_app_mode_changed";
    public static final String pref_key_metronome_bpm = "pref_key_metronome_bpm";
    public static final String pref_key_app_mode = "pref_key_app_mode";
    public static final String pref_key_rainbow_keyboard = "pref_key_rainbow_keyboard";
    public static final String pref_key_zoom_level = "pref_key_zoom_level";
    public static final String pref_key_scroll_position = "pref_key_scroll_position";
    public static String pref_key_current_melody = "pref_key_current_melody";
    /**
     * Not final, so any code may reassign this key name.
     */
    public static String pref_key_pro_user = "pref_key_pro_user";
    public static String pref_key_show_particle_effect = "pref_key_show_particle_effect";
    public static String pref_key_is_auto_play_melody = "pref_key_is_auto_play_melody";
    public static String pref_key_did_user_cancel_paywall = "pref_key_did_user_cancel_paywall";
    public static final String RECORDING_DIR = "harmonium-lite-recordings";
    public static final String PREF_FILE_NAME = "harmonium_lite_pref";
}
