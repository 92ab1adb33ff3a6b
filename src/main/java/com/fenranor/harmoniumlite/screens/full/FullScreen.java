/*
 * Runs the full-keyboard screen: it builds a VisRuntime scene with the engine systems, reports
 * loading progress, then draws the scene with a UI canvas on top and forwards UI requests to
 * AppController. The constructor creates the sound, metronome, sprite and menu systems and the
 * canvas. The scene reuses those same instances through SystemProviders, so input routing and
 * menu-state calls reach the systems running in the scene. Calls go in this order: init starts
 * loading, isFinishedLoading is polled until it returns true, show fetches the scene and wires
 * input and UI, then render draws each frame.
 */
package com.fenranor.harmoniumlite.screens.full;

import com.artemis.BaseSystem;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Logger;
import com.badlogic.gdx.utils.Timer;
import com.fenranor.harmoniumlite.AppController;
import com.fenranor.harmoniumlite.screens.common.CSScreen;
import com.fenranor.harmoniumlite.screens.common.systems.CameraSystem;
import com.fenranor.harmoniumlite.screens.common.systems.CullingSystem;
import com.fenranor.harmoniumlite.screens.common.systems.MetronomeSystem;
import com.fenranor.harmoniumlite.screens.common.systems.SoundSystem;
import com.fenranor.harmoniumlite.screens.common.systems.SpriteBoundsCreator;
import com.fenranor.harmoniumlite.screens.common.systems.SpriteBoundsUpdater;
import com.fenranor.harmoniumlite.screens.full.systems.ColorKeySystem;
import com.fenranor.harmoniumlite.screens.full.systems.MenuSystem;
import com.fenranor.harmoniumlite.screens.full.systems.SpriteSystem;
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

public class FullScreen implements CSScreen, UIInterface {

    private final float worldWidth = 29.8f;
    public final float worldHeight = 7.2f;

    private String SCENE_PATH = "scene/main.scene";
    private Scene scene;
    private CSSceneLoader sceneLoader;
    /**
     * Holds sizes from resize calls that arrive before the scene exists; 0 until the first resize.
     */
    private int width = 0, height = 0;

    private AppController appController;

    private InputEventPublisher inputEventPublisher;
    private SpriteBatch appCanvas;
    private SoundSystem soundSystem;
    private MetronomeSystem metronomeSystem;
    private SpriteSystem spriteSystem;
    private MenuSystem menuSystem;
    private UICanvas uiCanvas;

    public FullScreen(SpriteBatch appCanvas, AppController appController) {
        this.appController = appController;
        this.appCanvas = appCanvas;

        // These fields must be set before init, because the providers below return them as they
        // stand.
        inputEventPublisher = new InputEventPublisher();
        soundSystem = new SoundSystem();
        metronomeSystem = new MetronomeSystem(this);
        spriteSystem = new SpriteSystem(this);
        menuSystem = new MenuSystem(this);
        uiCanvas = new UICanvas(this, this);
    }

    @Override
    public void init() {
        initSceneLoader(initSceneParameters());
    }

    private SceneLoader.SceneParameter initSceneParameters() {
        SceneLoader.SceneParameter sceneParameter = new SceneLoader.SceneParameter();
        // Systems registered by class are created by the engine itself, unlike the four registered
        // below.
        sceneParameter.config.addSystem(SpriteBoundsCreator.class);
        sceneParameter.config.addSystem(SpriteBoundsUpdater.class);
        sceneParameter.config.addSystem(CameraSystem.class);
        sceneParameter.config.addSystem(CullingSystem.class);
        sceneParameter.config.addSystem(ColorKeySystem.class);

        // Each provider ignores its arguments and returns the field, so the scene runs the object
        // the screen already holds.
        sceneParameter.config.addSystem(new SystemProvider() {
            @Override
            public BaseSystem create(EntityEngineConfiguration entityEngineConfiguration, RuntimeContext runtimeContext, SceneData sceneData) {
                return metronomeSystem;
            }
        });
        sceneParameter.config.addSystem(new SystemProvider() {
            @Override
            public BaseSystem create(EntityEngineConfiguration entityEngineConfiguration, RuntimeContext runtimeContext, SceneData sceneData) {
                return soundSystem;
            }
        });
        sceneParameter.config.addSystem(new SystemProvider() {
            @Override
            public BaseSystem create(EntityEngineConfiguration entityEngineConfiguration, RuntimeContext runtimeContext, SceneData sceneData) {
                return spriteSystem;
            }
        });
        sceneParameter.config.addSystem(new SystemProvider() {
            @Override
            public BaseSystem create(EntityEngineConfiguration entityEngineConfiguration, RuntimeContext runtimeContext, SceneData sceneData) {
                return menuSystem;
            }
        });
        return sceneParameter;
    }

    private void initSceneLoader(SceneLoader.SceneParameter sceneParameter) {
        sceneLoader = new CSSceneLoader(appCanvas);
        sceneLoader.enableFreeType(new FreeTypeFontProvider());
        // The logger level is set only after loading starts, so it affects later logging only.
        sceneLoader.loadSceneNow(SCENE_PATH, sceneParameter);
        sceneLoader.getLogger().setLevel(Logger.DEBUG);
    }

    @Override
    public boolean isFinishedLoading() {

        // Before init runs there is no loader, so loading is reported as unfinished.
        if(sceneLoader == null)
            return false;

        // Turns progress into a percentage with two decimals: 0.4567 becomes 4567 and then 45.67.
        // Only exact multiples of 10 are logged, so 0.3 logs 30.0 but 0.305 (30.5) does not.
        float asset_loading_progress =  Math.round(sceneLoader.getProgress() * 10000.0f) / 100.0f;
        if (asset_loading_progress % 10 == 0) {
            CS.debug("Loading : " + asset_loading_progress);

        }
        // A true result ends the loading phase.
        return sceneLoader.update();
    }

    @Override
    public void show() {
        // Needs finished loading for getScene; it also applies the size cached by earlier resize
        // calls.
        setupScene();
        registerInputProcessors();

        uiCanvas.load();
        showHomeScreenAdvert();

        // The paywall appears one second later on the gdx Timer, and is scheduled again each time
        // show runs.
        showPaywallWithDelay();
    }

    private void showPaywallWithDelay() {
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                showPaywall();
            }
        }, 1.0f);
    }

    private void setupScene() {
        scene = sceneLoader.getScene();
        scene.resize(width, height);
    }

    @Override
    public void render(float delta) {
        // The clear uses the color set before it, so the black set on the next line takes effect
        // from the following frame.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        Gdx.gl.glClearColor(0, 0, 0, 1);
        scene.render();
        // Drawn after the scene so the UI sits on top.
        uiCanvas.render();
    }


    @Override
    public void pause() {

    }

    @Override
    public void resume() {
        appController.updateSettings();
        CS.debug("Resuming app controller");
    }

    @Override
    public void hide() {
        uiCanvas.dispose();
    }

    @Override
    public void dispose() {
        // Undoes the two registrations made in registerInputProcessors.
        inputEventPublisher.removeProcessor(spriteSystem);
        inputEventPublisher.removeProcessor(menuSystem);
        uiCanvas.dispose();
        sceneLoader.dispose();
    }

    @Override
    public void resize(int width, int height) {
        // Before show the size is only stored for setupScene to apply; afterwards it goes straight
        // to the scene.
        if (scene == null) {
            this.width = width;
            this.height = height;
        } else {
            scene.resize(width, height);
        }
    }

    public void registerInputProcessors() {
        inputEventPublisher.addProcessor(spriteSystem);
        inputEventPublisher.addProcessor(menuSystem);
        // The publisher becomes the single gdx input processor and passes input on to the two
        // systems.
        Gdx.input.setInputProcessor(inputEventPublisher);
    }

    private void showHomeScreenAdvert() {
        CS.debug("Display startup ad");
        appController.showHomeScreenAdvert();
    }

    @Override
    public void toggleRecordingState() {
        // When recording is not allowed, permission is requested and the button state stays as it
        // is; otherwise the new state returned by the toggle drives the toast and the button.
        if(appController.isRecordingAllowed()) {
            setRecordingButtonState(appController.toggleRecordingState());
        } else {
            appController.askForPermission();
        }
    }

    @Override
    public void setRecordingButtonState(boolean state) {
        // true shows "Recording..." and false shows "Completed...".
        showToast(state ? "Recording..." : "Completed...");
        menuSystem.setRecordingButtonState(state);
    }

    @Override
    public void setMetronomeButtonState(boolean state) {
        menuSystem.setMetronomeState(state);
    }

    @Override
    public void showMetronomeDialog() {
        appController.showMetronomeDialog();
    }

    @Override
    public void onPermissionGranted(String permission, boolean granted) {
        CS.debug("Permission: " + permission + ": " + granted);
    }

    @Override
    public void uiEvent(String eventId, String data) {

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
        return this.worldWidth;
    }

    public float getWorldHeight() {
        return this.worldHeight;
    }

    public void showToast(String message) {
        uiCanvas.showToast(message, Align.bottomRight, 1);
    }
}
