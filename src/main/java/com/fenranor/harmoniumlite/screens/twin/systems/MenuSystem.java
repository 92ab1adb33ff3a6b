/*
 * Routes the shared menu's zoom and scroll requests to the twin screen's keyboards: true goes to
 * the upper sprite system and false to the lower. The Artemis world injects both systems.
 */
package com.fenranor.harmoniumlite.screens.twin.systems;

import com.fenranor.harmoniumlite.screens.twin.TwinScreen;
import com.fenranor.harmoniumlite.screens.common.systems.TwoKeyboardMenuSystem;

/**
 * The twin screen's menu; it drives the upper and the lower keyboard each on its own.
 */
public class MenuSystem extends TwoKeyboardMenuSystem {
    UpperSpriteSystem upperSpriteSystem;
    LowerSpriteSystem lowerSpriteSystem;

    public MenuSystem(TwinScreen twinScreen) {
        super(twinScreen);
    }

    @Override
    protected void zoomIn(boolean upper) {
        if (upper) upperSpriteSystem.upperZoomIn();
        else lowerSpriteSystem.lowerZoomIn();
    }

    @Override
    protected void zoomOut(boolean upper) {
        if (upper) upperSpriteSystem.upperZoomOut();
        else lowerSpriteSystem.lowerZoomOut();
    }

    /**
     * scrollPercent is the 0 to 1 fraction from the dragged head, passed on unchanged.
     */
    @Override
    protected void scroll(boolean upper, float scrollPercent) {
        if (upper) upperSpriteSystem.scrollUpperPianoKeyboard(scrollPercent);
        else lowerSpriteSystem.scrollLowerPianoKeyboard(scrollPercent);
    }
}
