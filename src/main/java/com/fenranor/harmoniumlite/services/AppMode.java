package com.fenranor.harmoniumlite.services;

/**
 * The keyboard modes; stored by ordinal under AppData.pref_key_app_mode, so the order stays.
 */
public enum AppMode {
    /**
     * Ordinal 0, which is also the default when no mode is stored.
     */
    MODE_FULL_PIANO,
    MODE_LEARN,
    MODE_DUAL_PIANO,
    MODE_TWIN_PIANO
}
