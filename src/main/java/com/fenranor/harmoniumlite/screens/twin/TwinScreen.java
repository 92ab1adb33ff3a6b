/*
 * Runs the screen with upper and lower key panels. The constructor builds the sound, metronome,
 * upper sprite, lower sprite and menu systems plus the UI canvas. init passes them to the scene
 * loader alongside systems registered by class and starts loading the scene, and isFinishedLoading
 * is polled until the loader reports ready. show then fetches the scene, applies any size stored
 * by resize, routes input to the systems, loads the UI and asks for the home-screen advert.
 * Recording, metronome, settings and paywall requests go to the app controller, and results are
 * shown on the menu and as a toast.
 */
package com.fenranor.harmoniumlite.screens.twin;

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
import com.fenranor.harmoniumlite.screens.common.systems.MetronomeSystem;
import com.fenranor.harmoniumlite.screens.common.systems.SoundSystem;
import com.fenranor.harmoniumlite.screens.common.systems.SpriteBoundsCreator;
import com.fenranor.harmoniumlite.screens.common.systems.SpriteBoundsUpdater;
import com.fenranor.harmoniumlite.screens.twin.systems.ColorKeySystem;
import com.fenranor.harmoniumlite.screens.twin.systems.LowerSpriteSystem;
import com.fenranor.harmoniumlite.screens.twin.systems.MenuSystem;
import com.fenranor.harmoniumlite.screens.twin.systems.UpperSpriteSystem;
import com.fenranor.harmoniumlite.screens.full.ui.UICanvas;
import com.fenranor.harmoniumlite.screens.full.ui.UIInterface;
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

public class TwinScreen implements CSScreen, UIInterface {

    private Scene scene;
    /**
     * Created in init and null until then, which isFinishedLoading treats as still loading.
     */
    private CSSceneLoader sceneLoader;

    private final float worldWidth = 67.5f;
    public final float worldHeight = 7.2f;

    private String SCENE_PATH = "scene/twin.scene";

    /**
     * Holds the last size given to resize before the scene existed. Both stay 0 if resize never
     * ran before show, in which case the scene is resized to 0 by 0.
     */
    private int width = 0, height = 0;

    private AppController appController;
    private SpriteBatch appCanvas;
    private InputEventPublisher inputEventPublisher;

    private SoundSystem soundSystem;
    private MetronomeSystem metronomeSystem;
    private UpperSpriteSystem upperSpriteSystem;
    private LowerSpriteSystem lowerSpriteSystem;
    private MenuSystem menuSystem;

    private UICanvas uiCanvas;

    /**
     * The systems are built here rather than by the engine, so this screen holds the same
     * instances the scene will run. That lets it wire them to input and the menu. Each of these
     * systems receives this screen.
     */
    public TwinScreen(SpriteBatch appCanvas, AppController appController) {
        this.appController = appController;
        this.appCanvas = appCanvas;
        inputEventPublisher = new InputEventPublisher();

        soundSystem = new SoundSystem();
        metronomeSystem = new MetronomeSystem(this);
        upperSpriteSystem = new UpperSpriteSystem(this);
        lowerSpriteSystem = new LowerSpriteSystem(this);
        menuSystem = new MenuSystem(this);
        uiCanvas = new UICanvas(this, this);
    }

    @Override
    public void init() {
        SceneLoader.SceneParameter sceneParameter = initSceneParameters();
        initSceneLoader(sceneParameter);
    }

    /**
     * Systems added by class are created by the entity engine. Each SystemProvider instead returns
     * the instance already built in the constructor, so the scene runs the exact objects this
     * screen later calls.
     */
    private SceneLoader.SceneParameter initSceneParameters() {
        SceneLoader.SceneParameter sceneParameter = new SceneLoader.SceneParameter();
        sceneParameter.config.addSystem(SpriteBoundsCreator.class);
        sceneParameter.config.addSystem(SpriteBoundsUpdater.class);
        sceneParameter.config.addSystem(CameraSystem.class);
        sceneParameter.config.addSystem(CullingSystem.class);
        sceneParameter.config.addSystem(ColorKeySystem.class);
        sceneParameter.config.addSystem(new SystemProvider() {
            public BaseSystem create(EntityEngineConfiguration config, RuntimeContext context, SceneData sceneData) {
                return soundSystem;
            }
        });
        sceneParameter.config.addSystem(new SystemProvider() {
            public BaseSystem create(EntityEngineConfiguration config, RuntimeContext context, SceneData sceneData) {
                return metronomeSystem;
            }
        });
        sceneParameter.config.addSystem(new SystemProvider() {
            public BaseSystem create(EntityEngineConfiguration config, RuntimeContext context, SceneData sceneData) {
                return upperSpriteSystem;
            }
        });
        sceneParameter.config.addSystem(new SystemProvider() {
            public BaseSystem create(EntityEngineConfiguration config, RuntimeContext context, SceneData sceneData) {
                return lowerSpriteSystem;
            }
        });
        sceneParameter.config.addSystem(new SystemProvider() {
            public BaseSystem create(EntityEngineConfiguration config, RuntimeContext context, SceneData sceneData) {
                return menuSystem;
            }
        });
        return sceneParameter;
    }

    /**
     * Takes the parameters built by initSceneParameters, so the loaded scene includes every system
     * added there. The logger level is set only after the load call.
     */
    private void initSceneLoader(SceneLoader.SceneParameter sceneParameter) {
        // Initialize Scene Loader
        sceneLoader = new CSSceneLoader(appCanvas);

        // Enable Free Type Font Provider for loading fonts at runtime
        sceneLoader.enableFreeType(new FreeTypeFontProvider());

        // Load Scene
        sceneLoader.loadSceneNow(SCENE_PATH, sceneParameter);

        // Enable Logging
        sceneLoader.getLogger().setLevel(Logger.DEBUG);
    }


    @Override
    public boolean isFinishedLoading() {
        if (sceneLoader == null) return false; // Scene is still loading
        float progress = sceneLoader.getProgress();

        // Turns the fraction into a percentage with two decimals: 0.123456 becomes round(1234.56)
        // = 1235, then 12.35. The check below logs only exact multiples of ten, such as 0.3 giving
        // 30.0.
        progress = Math.round(progress*10000f) / 100f;
        if(progress%10 == 0) CS.debug("Loading : "+progress);

        return sceneLoader.update(); // = true -> Scene is ready to use!
    }

    @Override
    public void pause() {
    }

    @Override
    public void onPermissionGranted(String permission, boolean isGranted) {
        CS.debug("Permission: "+ permission +": "+isGranted);
    }

    @Override
    public void show() {
        // setupScene must run first, because resize only forwards to the scene once that field is
        // set.
        setupScene();
        registerInputProcessors();
        uiCanvas.load();
        showHomeScreenAdvert();
    }

    private void setupScene() {
        // Get Scene
        scene = sceneLoader.getScene();

        // Applies the size stored by resize before the scene existed. Later resizes go straight to
        // the scene.
        scene.resize(width, height);
    }

    /**
     * One publisher, installed as the global input processor, passes input to the lower sprite,
     * upper sprite and menu systems. dispose removes the same three.
     */
    public void registerInputProcessors() {
        inputEventPublisher.addProcessor(lowerSpriteSystem);
        inputEventPublisher.addProcessor(upperSpriteSystem);
        inputEventPublisher.addProcessor(menuSystem);
        Gdx.input.setInputProcessor(inputEventPublisher);
    }

    @Override
    public void render(float delta) {
        // A clear color set after the clear only takes effect at the next frame's clear.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        Gdx.gl.glClearColor(0, 0, 0, 1);
        scene.render();
        // Drawn after the scene, so the UI appears on top.
        uiCanvas.render();
    }

    private void showHomeScreenAdvert() {
        CS.debug("Display startup ad");
        appController.showHomeScreenAdvert();
    }

    public void toggleRecordingState() {
        // When recording is not allowed, only permission is requested and the button is left as it
        // is. Otherwise the controller's toggle result decides what the button and the toast show.
        if(appController.isRecordingAllowed()) {
            setRecordingButtonState(appController.toggleRecordingState());
        } else {
            appController.askForPermission();
        }
    }

    public void setRecordingButtonState(boolean state) {
        // true shows "Recording..." and false shows "Completed...", before the menu button is
        // updated.
        showToast(state?"Recording...":"Completed...");
        menuSystem.setRecordingButtonState(state);
    }

    public void setMetronomeButtonState(boolean state) {
        menuSystem.setMetronomeState(state);
    }

    @Override
    public void dispose() {
        inputEventPublisher.removeProcessor(lowerSpriteSystem);
        inputEventPublisher.removeProcessor(upperSpriteSystem);
        inputEventPublisher.removeProcessor(menuSystem);
        uiCanvas.dispose();
        sceneLoader.dispose();
    }

    @Override
    public void resize(int width, int height) {
        if(scene == null) {
            // Store the window size for updating it once scene has been initialized
            this.width = width;
            this.height = height;
        } else {
            scene.resize(width, height);
        }
    }

    @Override
    public void showMetronomeDialog() {
        appController.showMetronomeDialog();
    }

    @Override
    public void resume() {
        // Settings are refreshed from the controller on every resume.
        appController.updateSettings();
        CS.debug("Resuming app controller");
    }

    @Override
    public void hide() {
        // The UI canvas is disposed on hide, and show loads it again.
        uiCanvas.dispose();
    }

    @Override
    public void uiEvent(String eventType, String payload) {

    }

    @Override
    public void showSettings() {
        appController.openNativeActivity();
    }

    @Override
    public void showPaywall() {
        appController.showPaywall();
    }

    public float getWorldWidth() {
        return worldWidth;
    }

    public float getWorldHeight() {
        return worldHeight;
    }

    /**
     * Shows the toast at the bottom right for one second.
     */
    public void showToast(String message) {
        uiCanvas.showToast(message, Align.bottomRight, 1);
    }
}
