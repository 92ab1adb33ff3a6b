/*
 * Runs the learn-mode screen: it loads a Vis runtime scene whose entity engine includes the common
 * camera, culling and bounds systems plus learn-specific ones, then draws that scene with a UI
 * canvas on top. The host calls init to start loading and polls isFinishedLoading until the loader
 * reports done. Only then may it call show, which fetches the scene, applies the stored size,
 * wires input and loads the UI. The sprite and menu systems receive input through one
 * InputEventPublisher. Several UIInterface callbacks are empty, and others hand off to
 * AppController.
 */
package com.fenranor.harmoniumlite.screens.learn;

import com.artemis.BaseSystem;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Logger;
import com.fenranor.harmoniumlite.AppController;
import com.fenranor.harmoniumlite.screens.common.CSScreen;
import com.fenranor.harmoniumlite.screens.common.systems.CameraSystem;
import com.fenranor.harmoniumlite.screens.common.systems.CullingSystem;
import com.fenranor.harmoniumlite.screens.common.systems.SoundSystem;
import com.fenranor.harmoniumlite.screens.common.systems.SpriteBoundsCreator;
import com.fenranor.harmoniumlite.screens.common.systems.SpriteBoundsUpdater;
import com.fenranor.harmoniumlite.screens.learn.systems.ColorKeySystem;
import com.fenranor.harmoniumlite.screens.learn.systems.DropSystem;
import com.fenranor.harmoniumlite.screens.learn.systems.MenuSystem;
import com.fenranor.harmoniumlite.screens.learn.systems.ParticleSystem;
import com.fenranor.harmoniumlite.screens.learn.systems.SpriteSystem;
import com.fenranor.harmoniumlite.screens.learn.ui.UICanvas;
import com.fenranor.harmoniumlite.screens.learn.ui.UIInterface;
import com.fenranor.harmoniumlite.services.InputEventPublisher;
import com.kotcrab.vis.runtime.RuntimeContext;
import com.kotcrab.vis.runtime.data.SceneData;
import com.kotcrab.vis.runtime.font.FreeTypeFontProvider;
import com.kotcrab.vis.runtime.scene.Scene;
import com.kotcrab.vis.runtime.scene.SceneLoader;
import com.kotcrab.vis.runtime.scene.SystemProvider;
import com.kotcrab.vis.runtime.util.EntityEngineConfiguration;

import cslibgdxutils.CS;
import cslibgdxutils.CSSceneLoader;

public class LearnScreen implements CSScreen, UIInterface {

    private Scene scene;
    private String SCENE_PATH = "scene/learn.scene";

    private final float worldWidth = 29.8f;
    public final float worldHeight = 7.2f;

    private CSSceneLoader sceneLoader;

    /**
     * width and height keep the size from any resize that arrives before the scene exists;
     * setupScene then applies it.
     */
    private int config = 0;
    private int width = 0;
    private int height = 0;

    private boolean init = false;
    private AppController appController;
    private SpriteBatch appCanvas;
    private InputEventPublisher inputEventPublisher;
    private SoundSystem soundSystem;
    private SpriteSystem spriteSystem;
    private MenuSystem menuSystem;
    private DropSystem dropSystem;
    private UICanvas uiCanvas;

    public LearnScreen(SpriteBatch appCanvas, AppController appController) {
        this.appController = appController;
        this.appCanvas = appCanvas;
        // The sound, sprite, drop and menu systems are created here rather than by the scene
        // loader. The screen therefore holds the same instances the scene runs and can register
        // two of them for input.
        inputEventPublisher = new InputEventPublisher();
        soundSystem = new SoundSystem();
        spriteSystem = new SpriteSystem(this);
        menuSystem = new MenuSystem(this);
        dropSystem = new DropSystem(this);
        uiCanvas = new UICanvas(this, this);
    }

    @Override
    public void init() {
        initSceneLoader(initSceneParameters());
        init = true;
    }

    private SceneLoader.SceneParameter initSceneParameters() {
        SceneLoader.SceneParameter sceneParameter = new SceneLoader.SceneParameter();
        sceneParameter.config.addSystem(SpriteBoundsCreator.class);
        sceneParameter.config.addSystem(SpriteBoundsUpdater.class);
        sceneParameter.config.addSystem(CameraSystem.class);
        sceneParameter.config.addSystem(CullingSystem.class);
        sceneParameter.config.addSystem(ColorKeySystem.class);
        sceneParameter.config.addSystem(ParticleSystem.class);
        // Each SystemProvider returns the prebuilt instance instead of constructing one, so the
        // engine and this screen share the same object.
        sceneParameter.config.addSystem(new SystemProvider() {
            @Override
            public BaseSystem create(EntityEngineConfiguration cfg, RuntimeContext ctx,
                                     SceneData description) {
                return soundSystem;
            }
        });
        sceneParameter.config.addSystem(new SystemProvider() {
            @Override
            public BaseSystem create(EntityEngineConfiguration cfg, RuntimeContext ctx,
                                     SceneData description) {
                return spriteSystem;
            }
        });
        sceneParameter.config.addSystem(new SystemProvider() {
            @Override
            public BaseSystem create(EntityEngineConfiguration cfg, RuntimeContext ctx,
                                     SceneData description) {
                return dropSystem;
            }
        });
        sceneParameter.config.addSystem(new SystemProvider() {
            @Override
            public BaseSystem create(EntityEngineConfiguration cfg, RuntimeContext ctx,
                                     SceneData description) {
                return menuSystem;
            }
        });
        return sceneParameter;
    }

    private void initSceneLoader(SceneLoader.SceneParameter sceneParameter) {
        sceneLoader = new CSSceneLoader(appCanvas);
        sceneLoader.enableFreeType(new FreeTypeFontProvider());
        // isFinishedLoading keeps calling update on this loader and reports its result, so show
        // must wait until that returns true.
        sceneLoader.loadSceneNow(SCENE_PATH, sceneParameter);
        sceneLoader.getLogger().setLevel(Logger.DEBUG);
    }

    @Override
    public boolean isFinishedLoading() {
        if (sceneLoader == null) return false;
        // Progress becomes a percentage rounded to two decimals: 0.5 gives 5000 / 100 = 50.0 and
        // is logged, while 0.12345 gives 12.35 and is not. Only whole multiples of ten are logged.
        float progress = Math.round(sceneLoader.getProgress() * 10000.0f) / 100.0f;
        if ((progress % 10.0f) == 0) {
            CS.debug("Loading : " + progress);
        }
        return sceneLoader.update();
    }

    @Override
    public void show() {
        setupScene();
        registerInputProcessors();
        uiCanvas.load();
        showToast("Push Key to start!", 2);
        showHomeScreenAdvert();
    }

    private void setupScene() {
        // Requires init to have run and loading to be finished; the size stored by an early resize
        // is applied here.
        scene = sceneLoader.getScene();
        scene.resize(width, height);
    }

    @Override
    public void pause() {

    }

    public void registerInputProcessors() {
        // Both systems share one publisher, which becomes the global input processor and replaces
        // any earlier one.
        inputEventPublisher.addProcessor(spriteSystem);
        inputEventPublisher.addProcessor(menuSystem);
        Gdx.input.setInputProcessor(inputEventPublisher);
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        Gdx.gl.glClearColor(0, 0, 0, 1);
        // The scene is drawn first so the UI canvas renders over it.
        scene.render();
        uiCanvas.render();
    }

    private void showHomeScreenAdvert() {
        CS.debug("Display startup ad");
        appController.showHomeScreenAdvert();
    }

    @Override
    public void dispose() {
        inputEventPublisher.removeProcessor(spriteSystem);
        inputEventPublisher.removeProcessor(menuSystem);
        uiCanvas.dispose();
        sceneLoader.dispose();
    }

    @Override
    public void resize(int width, int height) {
        // Before show there is no scene, so the size is kept for setupScene; afterwards it goes
        // straight to the scene.
        if (scene == null) {
            this.width = width;
            this.height = height;
        } else {
            scene.resize(width, height);
        }
    }

    @Override
    public void resume() {
        // Settings are re-read through the app controller whenever the app resumes.
        appController.updateSettings();
        CS.debug("Resume");
    }

    @Override
    public void hide() {
        // The UI canvas is released on hide; show calls uiCanvas.load again before the next
        // display.
        uiCanvas.dispose();
    }


    /**
     * This callback and the recording, metronome and permission callbacks below are empty, so
     * those events are ignored on this screen.
     */
    @Override
    public void uiEvent(String uiEvent, String uiEventData) {
    }

    @Override
    public void setRecordingButtonState(boolean isRecording) {
    }

    @Override
    public void setMetronomeButtonState(boolean isMetronomeRunning) {
    }

    @Override
    public void toggleRecordingState() {
    }

    @Override
    public void showMetronomeDialog() {
    }

    @Override
    public void showSettings() {
        appController.openNativeActivity();
    }

    @Override
    public void showPaywall() {
        appController.showPaywall();
    }

    @Override
    public void onPermissionGranted(String permission, boolean granted) {
    }

    public float getWorldWidth() {
        return worldWidth;
    }

    public float getWorldHeight() {
        return worldHeight;
    }

    /**
     * Toasts always appear at the bottom right for the given duration.
     */
    public void showToast(String message, int duration) {
        uiCanvas.showToast(message, Align.bottomRight, duration);
    }

    public void fullMode() {
        appController.openFullMode();
    }
}
