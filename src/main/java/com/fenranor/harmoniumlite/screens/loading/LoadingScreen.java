package com.fenranor.harmoniumlite.screens.loading;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.fenranor.harmoniumlite.AppController;
import com.fenranor.harmoniumlite.screens.splash.SplashScreen;

/**
 * Shown while a newly chosen mode loads; it works as the splash screen with its own image.
 */
public class LoadingScreen extends SplashScreen {
    public LoadingScreen(SpriteBatch appCanvas, AppController appController) {
        // Only the image differs; drawing, the hand-over and disposal are the splash screen's.
        super(appCanvas, appController, "loading.png");
    }
}
