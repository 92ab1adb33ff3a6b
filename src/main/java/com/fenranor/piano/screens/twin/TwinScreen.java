/*
 * Runs one screen: it loads a scene, renders it with a UI canvas on top, and passes recording,
 * metronome, settings and advert requests to the AppController. The constructor builds the custom
 * ECS systems, and initSceneParameters registers these same instances with the scene loader, so
 * the screen can later call them directly and add them as input processors. The expected order is
 * init, then isFinishedLoading polled until true, then show, then render. resize may arrive before
 * the scene exists, so its size is stored and applied in setupScene. dispose removes the input
 * processors and releases the UI canvas and scene loader.
 */
package com.fenranor.piano.screens.twin;

import com.artemis.BaseSystem;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Logger;
import com.fenranor.piano.AppController;
import com.fenranor.piano.screens.common.CSScreen;
import com.fenranor.piano.screens.common.systems.CameraSystem;
import com.fenranor.piano.screens.common.systems.CullingSystem;
import com.fenranor.piano.screens.common.systems.MetronomeSystem;
import com.fenranor.piano.screens.common.systems.SoundSystem;
import com.fenranor.piano.screens.common.systems.SpriteBoundsCreator;
import com.fenranor.piano.screens.common.systems.SpriteBoundsUpdater;
import com.fenranor.piano.screens.twin.systems.ColorKeySystem;
import com.fenranor.piano.screens.twin.systems.LowerSpriteSystem;
import com.fenranor.piano.screens.twin.systems.MenuSystem;
import com.fenranor.piano.screens.twin.systems.UpperSpriteSystem;
import com.fenranor.piano.screens.twin.ui.UICanvas;
import com.fenranor.piano.screens.twin.ui.UIInterface;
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

public class TwinScreen  implements CSScreen, UIInterface {

    private Scene scene;
    private CSSceneLoader sceneLoader;
    /**
     * World dimensions in scene units, read through the getters by the systems that receive this
     * screen.
     */
    private final float worldWidth = 67.5f;
    public final float worldHeight = 7.2f;
    private String SCENE_PATH = "scene/twin.scene";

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
     * Systems are created here, before any scene exists, so the providers below hand the loader
     * these exact objects instead of new ones.
     */
    public TwinScreen(SpriteBatch appCanvas, AppController appController) {
        this.appController = appController;
        this.appCanvas = appCanvas;
        this.inputEventPublisher = new InputEventPublisher();
        this.soundSystem = new SoundSystem();
        this.metronomeSystem = new MetronomeSystem(this);
        this.upperSpriteSystem = new UpperSpriteSystem(this);
        this.lowerSpriteSystem = new LowerSpriteSystem(this);
        this.menuSystem = new MenuSystem(this);
        this.uiCanvas = new UICanvas(this, this);
    }

    @Override
    public void init() {
        this.initSceneLoader(this.initSceneParameters());
    }

    /**
     * Class-registered systems are created by the engine itself; the five providers return the
     * prebuilt fields instead.
     */
    private SceneLoader.SceneParameter initSceneParameters() {
        SceneLoader.SceneParameter parameter = new SceneLoader.SceneParameter();
        parameter.config.addSystem(SpriteBoundsCreator.class);
        parameter.config.addSystem(SpriteBoundsUpdater.class);
        parameter.config.addSystem(CameraSystem.class);
        parameter.config.addSystem(CullingSystem.class);
        parameter.config.addSystem(ColorKeySystem.class);
        // The provider ignores its configuration, context and scene arguments and returns the
        // field each time it is asked.
        parameter.config.addSystem(new SystemProvider() {
            @Override
            public BaseSystem create(EntityEngineConfiguration configuration, RuntimeContext context, SceneData data) {
                return soundSystem;
            }
        });
        parameter.config.addSystem(new SystemProvider() {
            @Override
            public BaseSystem create(EntityEngineConfiguration configuration, RuntimeContext context, SceneData data) {
                return metronomeSystem;
            }
        });
        parameter.config.addSystem(new SystemProvider() {
            @Override
            public BaseSystem create(EntityEngineConfiguration configuration, RuntimeContext context, SceneData data) {
                return upperSpriteSystem;
            }
        });
        parameter.config.addSystem(new SystemProvider() {
            @Override
            public BaseSystem create(EntityEngineConfiguration configuration, RuntimeContext context, SceneData data) {
                return lowerSpriteSystem;
            }
        });
        parameter.config.addSystem(new SystemProvider() {
            @Override
            public BaseSystem create(EntityEngineConfiguration configuration, RuntimeContext context, SceneData data) {
                return menuSystem;
            }
        });
        return parameter;
    }

    private void initSceneLoader(SceneLoader.SceneParameter parameter) {
        this.sceneLoader = new CSSceneLoader(this.appCanvas);
        this.sceneLoader.enableFreeType(new FreeTypeFontProvider());
        this.sceneLoader.loadSceneNow(SCENE_PATH, parameter);
        this.sceneLoader.getLogger().setLevel(Logger.DEBUG);
    }

    @Override
    public boolean isFinishedLoading() {
        // Returns false until init has created the loader.
        if (sceneLoader == null){
            return false;
        }
        // Progress is turned into a percentage with two decimals: 0.4567 becomes round(4567) / 100
        // = 45.67. Only exact multiples of ten, such as 0, 10 or 100, are logged.
        float value = (float) Math.round(sceneLoader.getProgress() * 10000) / 100;
        if (value % 10 == 0) {
            CS.debug("Loading : " + value);
        }
        // The result of the loader's update decides completion, not the percentage computed above.
        return this.sceneLoader.update();
    }

    @Override
    public void onPermissionGranted(String permission, boolean permissionGranted) {
        CS.debug("Permission: "+permission+": "+permissionGranted);
    }

    @Override
    public void show() {
        // The scene must be taken from the loader before input is registered or the UI is loaded,
        // and this relies on loading having finished first.
        this.setupScene();
        this.registerInputProcessors();
        this.uiCanvas.load();
        this.showHomeScreenAdvert();
    }

    private void setupScene() {
        this.scene = this.sceneLoader.getScene();
        // Applies the size that resize stored while the scene was still null.
        this.scene.resize(this.width, this.height);
    }

    public void registerInputProcessors() {
        this.inputEventPublisher.addProcessor(lowerSpriteSystem);
        this.inputEventPublisher.addProcessor(upperSpriteSystem);
        this.inputEventPublisher.addProcessor(menuSystem);
        // Set the Input processor
        Gdx.input.setInputProcessor(inputEventPublisher);
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // The colour is set after the clear, so it is the colour used by the next frame's glClear.
        Gdx.gl.glClearColor(0, 0, 0, 1);

        this.scene.render();
        // Drawn after the scene so the UI canvas appears on top of it.
        this.uiCanvas.render();
    }

    @Override
    public void uiEvent(String componentId, String eventId) {
    }

    private void showHomeScreenAdvert() {
        CS.debug("Display startup ad");

        this.appController.showHomeScreenAdvert();
    }

    @Override
    public void toggleRecordingState() {

        // Without permission the state is not toggled and only a permission request is made;
        // onPermissionGranted only logs the result, so the user has to toggle again after
        // granting.
        if (this.appController.isRecordingAllowed()){
            boolean state = this.appController.toggleRecordingState();
            setRecordingButtonState(state);
        }else{
            this.appController.askForPermission();
        }
    }

    public void showToast(String text) {
        this.uiCanvas.showToast(text, Align.bottomRight, 1);
    }

    @Override
    public void setRecordingButtonState(boolean state) {
        // True shows "Recording...", false shows "Completed...", and the menu button follows the
        // same state.
        String stateText = "Completed...";
        if (state){
            stateText = "Recording...";
        }
        this.showToast(stateText);
        this.menuSystem.setRecordingButtonState(state);
    }

    @Override
    public void setMetronomeButtonState(boolean state) {
        this.menuSystem.setMetronomeState(state);
    }

    @Override
    public void dispose() {
        this.inputEventPublisher.removeProcessor(lowerSpriteSystem);
        this.inputEventPublisher.removeProcessor(upperSpriteSystem);
        this.inputEventPublisher.removeProcessor(menuSystem);
        this.uiCanvas.dispose();
        this.sceneLoader.dispose();
    }

    @Override
    public void resize(int width, int height) {
        // Before show the size is only stored. Afterwards it goes straight to the scene and the
        // width and height fields are not updated.
        if (this.scene == null){
            this.width = width;
            this.height = height;
        }else{
            this.scene.resize(width, height);
        }
    }

    @Override
    public void showMetronomeDialog() {
        this.appController.showMetronomeDialog();
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
        // Reloads settings from the controller when the app returns to the foreground.
        this.appController.updateSettings();
        CS.debug("Resuming app controller");
    }

    @Override
    public void hide() {
        // Releases the UI canvas when the screen is hidden; show calls load on it again.
        this.uiCanvas.dispose();
    }

    @Override
    public void showSettings() {
        this.appController.openNativeActivity();
    }

    public float getWorldWidth() {
        return worldWidth;
    }

    public float getWorldHeight() {
        return worldHeight;
    }

}
