/*
 * Draws a centred image on a black screen each frame, then calls the controller's renderLoop,
 * which decides when to move on. The texture is loaded in show and released in hide, so each
 * showing loads it again.
 */
package com.fenranor.harmoniumlite.screens.splash;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.fenranor.harmoniumlite.AppController;

/**
 * Shows its image centred until the mode screen has loaded; each frame lets the controller hand
 * over to it.
 */
public class SplashScreen extends ScreenAdapter {
    private final SpriteBatch appCanvas;
    private final AppController appController;
    private final String imagePath;
    private Texture image;

    public SplashScreen(SpriteBatch appCanvas, AppController appController) {
        this(appCanvas, appController, "splash.png");
    }

    protected SplashScreen(SpriteBatch appCanvas, AppController appController, String imagePath) {
        this.appCanvas = appCanvas;
        this.appController = appController;
        this.imagePath = imagePath;
    }

    @Override
    public void show() {
        image = new Texture(Gdx.files.internal(imagePath));
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // The projection is reset to window pixels every frame, so a change of window size takes
        // effect without a resize handler.
        appCanvas.getProjectionMatrix().setToOrtho2D(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        appCanvas.begin();
        // In a window 1080 wide, a 400-wide image starts at x 340.
        appCanvas.draw(image, (Gdx.graphics.getWidth() - image.getWidth()) / 2f,
                (Gdx.graphics.getHeight() - image.getHeight()) / 2f);
        appCanvas.end();
        appController.renderLoop();
    }

    @Override
    public void hide() {
        dispose();
    }

    @Override
    public void dispose() {
        // The null check makes a second dispose after hide do nothing.
        if (image != null) {
            image.dispose();
            image = null;
        }
    }
}
