/*
 * Runs a screen that loads a VIS scene, hands its own pre-built sprite, menu, sound and metronome
 * systems to the scene's entity engine, and routes input and UI callbacks between those systems,
 * the UI canvas and the app controller. The constructor builds the systems with a reference back
 * to the screen. init must run before show, because show reads the scene from the loader that init
 * creates. Resize calls that arrive before show are stored and applied when the scene is fetched.
 * Recording, metronome, settings and paywall requests go to the app controller, and the resulting
 * state goes back to the menu system.
 */
package com.fenranor.harmoniumlite.screens.dual;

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
import com.fenranor.harmoniumlite.screens.dual.systems.ColorKeySystem;
import com.fenranor.harmoniumlite.screens.dual.systems.LowerSpriteSystem;
import com.fenranor.harmoniumlite.screens.dual.systems.MenuSystem;
import com.fenranor.harmoniumlite.screens.dual.systems.UpperSpriteSystem;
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

public class DualScreen implements CSScreen, UIInterface {

    private Scene scene;
    private CSSceneLoader sceneLoader;

    private AppController appController;
    private SpriteBatch appCanvas;

    private InputEventPublisher inputEventPublisher;

    private SoundSystem soundSystem;
    private MetronomeSystem metronomeSystem;

    private UpperSpriteSystem upperSpriteSystem;
    private LowerSpriteSystem lowerSpriteSystem;
    private MenuSystem menuSystem;

    private UICanvas uiCanvas;

    private final float worldWidth = 67.5f;
    public final float worldHeight = 7.2f;
    private String SCENE_PATH = "scene/dual.scene";

    private int config = 0;
    /**
     * Holds the last size reported before the scene existed; both stay 0 if no resize arrives
     * before show.
     */
    private int width = 0;
    private int height = 0;

    public DualScreen(SpriteBatch appCanvas, AppController appController) {
        this.appController = appController;
        this.appCanvas = appCanvas;
        inputEventPublisher = new InputEventPublisher();
        soundSystem = new SoundSystem();
        // The systems are created here, not by the engine, so the screen keeps the same instances
        // the scene later runs and can call them directly for menu state and input registration.
        metronomeSystem = new MetronomeSystem(this);
        upperSpriteSystem = new UpperSpriteSystem(this);
        lowerSpriteSystem = new LowerSpriteSystem(this);
        menuSystem = new MenuSystem(this);
        uiCanvas = new UICanvas(this, this);
    }

    @Override
    public void init() {
        SceneLoader.SceneParameter parameter = initSceneParameters();
        initSceneLoader(parameter);
    }

    private SceneLoader.SceneParameter initSceneParameters() {
        SceneLoader.SceneParameter parameter = new SceneLoader.SceneParameter();

        // Systems added by class are instantiated by the engine itself, unlike the provider-based
        // ones below.
        parameter.config.addSystem(SpriteBoundsCreator.class);
        parameter.config.addSystem(SpriteBoundsUpdater.class);
        parameter.config.addSystem(CameraSystem.class);
        parameter.config.addSystem(CullingSystem.class);

        parameter.config.addSystem(ColorKeySystem.class);

        // Each provider ignores its arguments and returns the instance built in the constructor,
        // so the engine runs that object instead of making a new one.
        parameter.config.addSystem(new SystemProvider() {
            @Override
            public BaseSystem create(EntityEngineConfiguration entityEngineConfiguration, RuntimeContext runtimeContext, SceneData sceneData) {
                return metronomeSystem;
            }
        });
        parameter.config.addSystem(new SystemProvider() {
            @Override
            public BaseSystem create(EntityEngineConfiguration entityEngineConfiguration, RuntimeContext runtimeContext, SceneData sceneData) {
                return soundSystem;
            }
        });
        parameter.config.addSystem(new SystemProvider() {
            @Override
            public BaseSystem create(EntityEngineConfiguration entityEngineConfiguration, RuntimeContext runtimeContext, SceneData sceneData) {
                return upperSpriteSystem;
            }
        });
        parameter.config.addSystem(new SystemProvider() {
            @Override
            public BaseSystem create(EntityEngineConfiguration entityEngineConfiguration, RuntimeContext runtimeContext, SceneData sceneData) {
                return lowerSpriteSystem;
            }
        });
        parameter.config.addSystem(new SystemProvider() {
            @Override
            public BaseSystem create(EntityEngineConfiguration entityEngineConfiguration, RuntimeContext runtimeContext, SceneData sceneData) {
                return menuSystem;
            }
        });

        return parameter;
    }

    private void initSceneLoader(SceneLoader.SceneParameter parameter) {
        sceneLoader = new CSSceneLoader(appCanvas);
        sceneLoader.enableFreeType(new FreeTypeFontProvider());
        // Loads SCENE_PATH with the systems configured above; isFinishedLoading then polls this
        // same loader.
        sceneLoader.loadSceneNow(SCENE_PATH, parameter);
        sceneLoader.getLogger().setLevel(Logger.DEBUG);
    }

    @Override
    public boolean isFinishedLoading() {
        // Before init no loader exists, so loading is reported as unfinished instead of failing.
        if(sceneLoader == null) return false;
        // Progress becomes a percentage rounded to two decimals: 0.5 gives 5000/100 = 50.0 and is
        // logged because 50 % 10 == 0, while 0.12345 gives round(1234.5)/100 = 12.35 and is not
        // logged.
        float loaded = Math.round(sceneLoader.getProgress() * 10000f) / 100f;
        if(loaded % 10 == 0) {
            CS.debug("Loading : " + loaded);
        }
        // The loader's own update result decides whether the screen is ready.
        return sceneLoader.update();
    }

    @Override
    public void onPermissionGranted(String permission, boolean granted) {
        CS.debug("Permission: " + permission + ": " + granted);
    }

    @Override
    public void showMetronomeDialog() {
        appController.showMetronomeDialog();
    }

        @Override
    public void show() {
        setupScene();
        registerInputProcessors();
        // The canvas is loaded again on every show because hide disposes it.
        uiCanvas.load();
        showHomeScreenAdvert();
    }

    /**
     * Apply changes to scene or scene components here
     */
    private void setupScene() {
        scene = sceneLoader.getScene();
        // Applies the size stored by resize calls that arrived before the scene existed, or 0 by 0
        // if none did.
        scene.resize(width, height);
    }

    public void registerInputProcessors() {
        // Processors are added in this order each time this runs, and the publisher then becomes
        // the global input processor.
        inputEventPublisher.addProcessor(lowerSpriteSystem);
        inputEventPublisher.addProcessor(upperSpriteSystem);
        inputEventPublisher.addProcessor(menuSystem);
        Gdx.input.setInputProcessor(inputEventPublisher);
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        Gdx.gl.glClearColor(0, 0, 0, 1);
        // The scene is drawn first and the UI canvas on top of it.
        scene.render();
        uiCanvas.render();
    }

    private void showHomeScreenAdvert() {
        CS.debug("Display startup ad");
        appController.showHomeScreenAdvert();
    }

    @Override
    public void toggleRecordingState() {
        // When recording isn't allowed, only a permission request is made and the button state is
        // left unchanged.
        if(appController.isRecordingAllowed()) {
            // The controller's toggle returns the new recording state, which then drives both the
            // toast and the menu button.
            setRecordingButtonState(appController.toggleRecordingState());
        } else {
            appController.askForPermission();
        }
    }

    @Override
    public void setRecordingButtonState(boolean recording) {
        showToast((recording) ? "Recording..." : "Completed...");
        // The menu system owns the on-screen button, so the screen only forwards the state.
        menuSystem.setRecordingButtonState(recording);
    }

    @Override
    public void setMetronomeButtonState(boolean on) {
        menuSystem.setMetronomeState(on);
    }

    @Override
    public void dispose() {
        // Removes the same three processors that registerInputProcessors added, then releases the
        // UI canvas and the loader.
        inputEventPublisher.removeProcessor(lowerSpriteSystem);
        inputEventPublisher.removeProcessor(upperSpriteSystem);
        inputEventPublisher.removeProcessor(menuSystem);
        uiCanvas.dispose();
        sceneLoader.dispose();
    }

    @Override
    public void resize(int width, int height) {
        // Until show has fetched the scene, the size is only stored for setupScene to apply.
        if(scene == null) {
            this.width = width;
            this.height = height;
        } else {
            scene.resize(width, height);
        }
    }

    @Override
    public void resume() {
        // Settings are reloaded from the controller each time the app resumes.
        appController.updateSettings();
        CS.debug("Resuming app controller");
    }

    @Override
    public void hide() {
        // Only the UI canvas is released here; show loads it again.
        uiCanvas.dispose();
    }

    @Override
    public void pause() {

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

    @Override
    public void uiEvent(String eventId, String data) { }

    public void showToast(String toast) {
        // Toasts appear aligned to the bottom right of the canvas.
        uiCanvas.showToast(toast, Align.bottomRight, 1);
    }

}
