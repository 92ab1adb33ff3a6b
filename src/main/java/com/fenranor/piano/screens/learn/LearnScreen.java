/*
 * Runs the learn mode screen by loading a visual-editor scene into an entity engine and drawing a
 * UI canvas over it. The constructor creates the sound, sprite, drop and menu systems up front.
 * initSceneParameters hands these exact instances to the engine, so the screen keeps working
 * references to them. The caller must call init(), poll isFinishedLoading() until it returns true,
 * and only then call show(), since show reads the loaded scene. A resize that arrives before show
 * is stored and applied when the scene is set up. The sprite and menu systems receive input
 * through one publisher that becomes the global input processor.
 */
package com.fenranor.piano.screens.learn;

import com.artemis.BaseSystem;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.fenranor.piano.AppController;
import com.fenranor.piano.screens.common.CSScreen;
import com.fenranor.piano.screens.common.systems.CameraSystem;
import com.fenranor.piano.screens.common.systems.CullingSystem;
import com.fenranor.piano.screens.common.systems.SoundSystem;
import com.fenranor.piano.screens.common.systems.SpriteBoundsCreator;
import com.fenranor.piano.screens.common.systems.SpriteBoundsUpdater;
import com.fenranor.piano.screens.learn.systems.ColorKeySystem;
import com.fenranor.piano.screens.learn.systems.DropSystem;
import com.fenranor.piano.screens.learn.systems.MenuSystem;
import com.fenranor.piano.screens.learn.systems.ParticleSystem;
import com.fenranor.piano.screens.learn.systems.SpriteSystem;
import com.fenranor.piano.screens.learn.ui.UICanvas;
import com.fenranor.piano.screens.learn.ui.UIInterface;
import com.fenranor.piano.services.InputEventPublisher;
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
    // VisUI
    private Scene scene;
    private CSSceneLoader sceneLoader; // use vis loader to load data and manage assets
    /**
     * These unit sizes match worldWidth and worldHeight below.
     */
    private String SCENE_PATH = "scene/learn.scene"; // local scene path. Its High: 7.2 unit, Width: 29.8 unit
    // Scaling
    private final float worldWidth = 29.8f; // Scene Width
    public final float worldHeight = 7.2f; // Scene Height
    /**
     * width and height keep the size from any resize that happens before the scene exists, and
     * setupScene applies them.
     */
    private int config = 0, width = 0, height = 0;
    private boolean init = false;

    // Game components
    private AppController appController; // generic controller
    private SpriteBatch appCanvas; // common canvas

    // Scene screen related
    private InputEventPublisher inputEventPublisher;
    private SoundSystem soundSystem;
    private SpriteSystem spriteSystem;// Logic for Scene screen
    private MenuSystem menuSystem;
    private DropSystem dropSystem;
    private UICanvas uiCanvas;

    /**
     * The systems take this screen as an argument, so they can call back into it, for example for
     * world size or toasts.
     */
    public LearnScreen(SpriteBatch appCanvas, AppController appController) {
        this.appController = appController;
        this.appCanvas = appCanvas;

        this.inputEventPublisher = new InputEventPublisher();
        this.soundSystem = new SoundSystem();
        this.spriteSystem = new SpriteSystem(this);
        this.menuSystem = new MenuSystem(this);
        this.dropSystem = new DropSystem(this);
        this.uiCanvas = new UICanvas(this, this);
    }


    @Override
    public void init() {
        initSceneLoader(initSceneParameters());
        init = true;
    }

    /**
     * Built-in systems are added by class and the engine creates them. Each SystemProvider returns
     * the instance made in the constructor, so the engine updates the same objects that the input
     * publisher and the screen hold.
     */
    private SceneLoader.SceneParameter initSceneParameters() {
        SceneLoader.SceneParameter sceneParameter = new SceneLoader.SceneParameter();

        sceneParameter.config.addSystem(SpriteBoundsCreator.class);
        sceneParameter.config.addSystem(SpriteBoundsUpdater.class);
        sceneParameter.config.addSystem(CameraSystem.class);
        sceneParameter.config.addSystem(CullingSystem.class);
        sceneParameter.config.addSystem(ColorKeySystem.class);
        sceneParameter.config.addSystem(ParticleSystem.class);

        // Scene Screen related
        sceneParameter.config.addSystem(new SystemProvider() {
            @Override
            public BaseSystem create(EntityEngineConfiguration configuration, RuntimeContext context, SceneData data) {
                return soundSystem;
            }
        });

        sceneParameter.config.addSystem(new SystemProvider() {
            @Override
            public BaseSystem create(EntityEngineConfiguration configuration, RuntimeContext context, SceneData data) {
                return spriteSystem;
            }
        });

        sceneParameter.config.addSystem(new SystemProvider() {
            @Override
            public BaseSystem create(EntityEngineConfiguration configuration, RuntimeContext context, SceneData data) {
                return dropSystem;
            }
        });

        sceneParameter.config.addSystem(new SystemProvider() {
            @Override
            public BaseSystem create(EntityEngineConfiguration configuration, RuntimeContext context, SceneData data) {
                return menuSystem;
            }
        });

        return sceneParameter;
    }

    private void initSceneLoader(SceneLoader.SceneParameter sceneParameter) {
        this.sceneLoader = new CSSceneLoader(appCanvas);
        sceneLoader.enableFreeType(new FreeTypeFontProvider());
        sceneLoader.loadSceneNow(SCENE_PATH, sceneParameter);
        sceneLoader.getLogger().setLevel(3); // debug level
    }

    @Override
    public boolean isFinishedLoading() {
        if (sceneLoader == null) return false;
        // Progress goes from a 0..1 fraction to a percentage rounded to two decimals, e.g. 0.12345
        // → 1234.5 → 1235 → 12.35. It is logged only on whole multiples of ten, such as 50.0.
        // Before init() there is no loader, so the method returns false.
        float progress = Math.round(sceneLoader.getProgress() * 10000f) / 100f;
        if (progress % 10 == 0)
            CS.debug("Loading : " + progress);
        return sceneLoader.update();
    }

    @Override
    public void show() {
        // setupScene must come first because the UI load, toast and advert assume the scene is
        // ready.
        setupScene();
        registerInputProcessors();
        uiCanvas.load();
        showToast("Push Key to start!", 2);
        showHomeScreenAdvert();
    }

    private void setupScene() {
        this.scene = sceneLoader.getScene();
        // If resize was never called before show, this passes 0 × 0 until the next resize.
        scene.resize(width, height); // Camera + UI View Port
    }

    public void registerInputProcessors() {
        inputEventPublisher.addProcessor(spriteSystem);
        inputEventPublisher.addProcessor(menuSystem);
        // Setting the publisher as the input processor replaces whatever processor was installed
        // before.
        Gdx.input.setInputProcessor(inputEventPublisher);
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // The clear colour set here takes effect from the next frame's glClear, so every frame
        // after the first clears to opaque black.
        Gdx.gl.glClearColor(0, 0, 0, 1);
        scene.render();
        // The UI is drawn after the scene so it appears on top.
        uiCanvas.render();
    }

    private void showHomeScreenAdvert() {
        CS.debug("Display startup ad");
        appController.showHomeScreenAdvert();
    }

    @Override
    public void resize(int width, int height) {
        // Before show() there is no scene to resize, so the size is stored for setupScene.
        if (scene == null) {
            this.width = width;
            this.height = height;
        } else
            scene.resize(width, height);
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {
        // Settings are reloaded on resume, since they may have changed while the app was in the
        // background.
        appController.updateSettings();
        CS.debug("Resume");
    }

    @Override
    public void hide() {
        uiCanvas.dispose();
    }

    @Override
    public void dispose() {
        // The processors are detached before the UI and scene loader are disposed, so no input
        // reaches freed systems.
        inputEventPublisher.removeProcessor(spriteSystem);
        inputEventPublisher.removeProcessor(menuSystem);
        uiCanvas.dispose();
        sceneLoader.dispose();
    }

    @Override
    public void showSettings() {
        appController.openNativeActivity();
    }

    public float getWorldWidth() {
        return worldWidth;
    }

    public float getWorldHeight() {
        return worldHeight;
    }

    public void showToast(String message, int duration) {
        // Every toast from this screen appears bottom-right; only the text and duration vary.
        uiCanvas.showToast(message, Align.bottomRight, duration);
    }

    public void fullMode() {
        appController.openFullMode();
    }

    @Override
    public void showMetronomeDialog() {

    }

    @Override
    public void toggleRecordingState() {

    }

    @Override
    public void uiEvent(String keycode, String event) {

    }

    @Override
    public void setMetronomeButtonState(boolean state) {

    }

    @Override
    public void setRecordingButtonState(boolean state) {

    }

    @Override
    public void onPermissionGranted(String permission, boolean allow) {

    }
}
