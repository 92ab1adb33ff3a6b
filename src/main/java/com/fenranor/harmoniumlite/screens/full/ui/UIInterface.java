package com.fenranor.harmoniumlite.screens.full.ui;

/**
 * What a screen answers to events raised by its UI canvas.
 */
public interface UIInterface {
    /**
     * Called with an event id and the data string that goes with it.
     */
    void uiEvent(String eventId, String data);
}
