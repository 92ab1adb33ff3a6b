/*
 * Builds and drives one VisRuntime scene. The constructor creates the sound, metronome, sprite and
 * menu systems, and init hands those same instances to the scene loader together with stock
 * systems. isFinishedLoading is then polled until loading completes. After that, show fetches the
 * scene, applies the stored size, wires input and loads the UI canvas. Afterwards the screen
 * relays recording, metronome, settings and advert requests between the menu system, the UI canvas
 * and the AppController.
 */
package com.fenranor.piano.screens.dual;

import com.artemis.BaseSystem;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.fenranor.piano.AppController;
import com.fenranor.piano.screens.common.CSScreen;
import com.fenranor.piano.screens.common.systems.CameraSystem;
import com.fenranor.piano.screens.common.systems.CullingSystem;
import com.fenranor.piano.screens.common.systems.MetronomeSystem;
import com.fenranor.piano.screens.common.systems.SoundSystem;
import com.fenranor.piano.screens.common.systems.SpriteBoundsCreator;
import com.fenranor.piano.screens.common.systems.SpriteBoundsUpdater;
import com.fenranor.piano.screens.dual.systems.ColorKeySystem;
import com.fenranor.piano.screens.dual.systems.LowerSpriteSystem;
import com.fenranor.piano.screens.dual.systems.MenuSystem;
import com.fenranor.piano.screens.dual.systems.UpperSpriteSystem;
import com.fenranor.piano.screens.dual.ui.UICanvas;
import com.fenranor.piano.screens.dual.ui.UIInterface;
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

public class DualScreen implements CSScreen, UIInterface {
    /**
     * Rendering variables
     **/
    public final float worldHeight = 7.2f;
    /**
     * World dimensions in world units, read through getWorldWidth and getWorldHeight.
     */
    private final float worldWidth = 67.5f;
    /**
     * Graphic and rendering variables
     **/
    private CSSceneLoader sceneLoader;
    private SpriteBatch appCanvas;
    private String SCENE_PATH = "scene/dual.scene";
    private int config = 0;
    private Scene scene;
    /**
     * Size remembered by resize while no scene exists yet, applied later by setupScene. It stays 0
     * if no resize arrives before show.
     */
    private int width = 0;
    private int height = 0;
    private AppController appController;
    /**
     * Rendering systems
     */
    private SoundSystem soundSystem;
    private MetronomeSystem metronomeSystem;
    private UpperSpriteSystem upperSpriteSystem;
    private LowerSpriteSystem lowerSpriteSystem;
    private MenuSystem menuSystem;
    /**
     * User Interface
     **/
    private UICanvas uiCanvas;
    private InputEventPublisher inputEventPublisher;

    public DualScreen(SpriteBatch canvas, AppController appController) {
        this.appController = appController;
        this.appCanvas = canvas;
        inputEventPublisher = new InputEventPublisher();

        // These systems are built here rather than by the loader so the screen keeps references to
        // them: menuSystem is called for button states, and three systems become input processors.
        soundSystem = new SoundSystem();
        metronomeSystem = new MetronomeSystem(this);
        upperSpriteSystem = new UpperSpriteSystem(this);
        lowerSpriteSystem = new LowerSpriteSystem(this);
        menuSystem = new MenuSystem(this);

        // This screen is passed for both constructor arguments.
        uiCanvas = new UICanvas(this, this);
    }

    @Override
    public void init() {
        SceneLoader.SceneParameter sceneParameter = initSceneParameters();
        initSceneLoader(sceneParameter);
    }

    /**
     * Initialize {@link SceneLoader} with required {@link SystemProvider}s
     */
    private SceneLoader.SceneParameter initSceneParameters() {
        SceneLoader.SceneParameter sceneParameter = new SceneLoader.SceneParameter();
        // Stock systems are registered by class, so the loader creates them itself. The five
        // pre-built systems go through providers whose create returns the existing instance and
        // ignores config, context and scene data.
        sceneParameter.config.addSystem(SpriteBoundsCreator.class);
        sceneParameter.config.addSystem(SpriteBoundsUpdater.class);
        sceneParameter.config.addSystem(CameraSystem.class);
        sceneParameter.config.addSystem(CullingSystem.class);
        sceneParameter.config.addSystem(ColorKeySystem.class);
        sceneParameter.config.addSystem(new SystemProvider() {
            @Override
            public BaseSystem create(EntityEngineConfiguration config, RuntimeContext ctx, SceneData data) {
                return metronomeSystem;
            }
        });
        sceneParameter.config.addSystem(new SystemProvider() {
            @Override
            public BaseSystem create(EntityEngineConfiguration config, RuntimeContext ctx, SceneData data) {
                return soundSystem;
            }
        });
        sceneParameter.config.addSystem(new SystemProvider() {
            @Override
            public BaseSystem create(EntityEngineConfiguration config, RuntimeContext ctx, SceneData data) {
                return upperSpriteSystem;
            }
        });
        sceneParameter.config.addSystem(new SystemProvider() {
            @Override
            public BaseSystem create(EntityEngineConfiguration config, RuntimeContext ctx, SceneData data) {
                return lowerSpriteSystem;
            }
        });
        sceneParameter.config.addSystem(new SystemProvider() {
            @Override
            public BaseSystem create(EntityEngineConfiguration config, RuntimeContext ctx, SceneData data) {
                return menuSystem;
            }
        });

        return sceneParameter;
    }

    /**
     * Initialize {@link SceneLoader} with scene parameters.
     */
    private void initSceneLoader(SceneLoader.SceneParameter sceneParameter) {
        // The loader draws with the SpriteBatch given to the constructor, and FreeType support is
        // enabled before the scene is loaded.
        sceneLoader = new CSSceneLoader(appCanvas);
        sceneLoader.enableFreeType(new FreeTypeFontProvider());
        sceneLoader.loadSceneNow(SCENE_PATH, sceneParameter);
        sceneLoader.getLogger().setLevel(3);
    }

    @Override
    public boolean isFinishedLoading() {
        // Before init creates the loader this returns false, so polling may start early.
        if (sceneLoader == null) {
            return false;
        }
        // The fraction becomes a percentage with two decimals: 0.4567 gives 4567, then 45.67. Only
        // exact multiples of ten are logged, so 0.3 gives 30.0 and is logged, while 45.67 is not.
        float progress = (float) Math.round(sceneLoader.getProgress() * 10000) / 100;
        if (progress % 10 == 0) {
            CS.debug("Loading : " + progress);
        }
        // Each poll advances the loader once, and its update result is the completion signal.
        if (sceneLoader.update()) {
            return true;
        }
        return false;
    }

    @Override
    public void onPermissionGranted(String permission, boolean permissionGranted) {
        CS.debug("Permission: " + permission + ": " + permissionGranted);
    }

    @Override
    public void showMetronomeDialog() {
        appController.showMetronomeDialog();
    }

    @Override
    public void show() {
        // Must run only after isFinishedLoading has returned true, since setupScene reads the
        // loaded scene and applies the size saved by resize.
        setupScene();
        registerInputProcessors();
        uiCanvas.load();
        showHomeScreenAdvert();
    }

    private void setupScene() {
        scene = sceneLoader.getScene();
        scene.resize(width, height);
    }

    public void registerInputProcessors() {
        inputEventPublisher.addProcessor(lowerSpriteSystem);
        inputEventPublisher.addProcessor(upperSpriteSystem);
        inputEventPublisher.addProcessor(menuSystem);
        // The publisher becomes the only libGDX input processor, fanning events out to the three
        // registered systems.
        Gdx.input.setInputProcessor(inputEventPublisher);
    }

    @Override
    public void render(float delta) {
        // glClear uses the clear colour already set, so the black set on the next line takes
        // effect from the following frame's clear.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        Gdx.gl.glClearColor(0, 0, 0, 1);
        scene.render();
        uiCanvas.render();
    }

    @Override
    public void uiEvent(String event, String id) {

    }

    private void showHomeScreenAdvert() {
        CS.debug("Display startup ad");
        appController.showHomeScreenAdvert();
    }

    @Override
    public void pause() {
    }

    @Override
    public void toggleRecordingState() {
        // When recording is not allowed, only a permission request is made. The answer reaches
        // onPermissionGranted, which just logs it, so the user must toggle again.
        if (appController.isRecordingAllowed()) {
            boolean recordingState = appController.toggleRecordingState();
            setRecordingButtonState(recordingState);
        } else {
            appController.askForPermission();
        }
    }

    @Override
    public void setRecordingButtonState(boolean buttonState) {
        // Shows "Recording..." when the new state is true and "Completed..." when false, then
        // mirrors the state on the menu button.
        String toastText = "Completed...";
        if (buttonState) {
            toastText = "Recording...";
        }
        showToast(toastText);
        menuSystem.setRecordingButtonState(buttonState);
    }

    @Override
    public void setMetronomeButtonState(boolean buttonState) {
        menuSystem.setMetronomeState(buttonState);
    }

    @Override
    public void dispose() {
        // Unregisters the same three processors added by registerInputProcessors before releasing
        // the UI canvas and the loader with its scene.
        inputEventPublisher.removeProcessor(lowerSpriteSystem);
        inputEventPublisher.removeProcessor(upperSpriteSystem);
        inputEventPublisher.removeProcessor(menuSystem);
        uiCanvas.dispose();
        sceneLoader.dispose();
    }

    @Override
    public void resize(int width, int height) {
        // Before show has fetched the scene, the size is stored instead; once a scene exists, it
        // is resized directly.
        if (scene == null) {
            this.width = width;
            this.height = height;
            return;
        }
        scene.resize(width, height);
    }

    @Override
    public void resume() {
        // Settings are refreshed through the AppController on every resume.
        appController.updateSettings();
        CS.debug("Resuming app controller");
    }

    @Override
    public void hide() {
        uiCanvas.dispose();
    }

    public void showToast(String message) {
        uiCanvas.showToast(message, 20, 1);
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
}
