/*
 * Extends the libGDX Screen with callbacks that systems use to reach the screen. MetronomeSystem,
 * for one, calls showMetronomeDialog and setMetronomeButtonState on it.
 */
package com.fenranor.harmoniumlite.screens.common;

import com.badlogic.gdx.Screen;

public interface CSScreen extends Screen {
    void onPermissionGranted(String permission, boolean success);

    void showMetronomeDialog();

    void setMetronomeButtonState(boolean state);

    void showSettings();

    void toggleRecordingState();

    void setRecordingButtonState(boolean state);

    boolean isFinishedLoading();

    void init();

    void showPaywall();
}
