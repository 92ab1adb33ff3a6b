package cslibgdxutils;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.kotcrab.vis.runtime.scene.Scene;
import com.kotcrab.vis.runtime.scene.SceneLoader;
import com.kotcrab.vis.runtime.scene.VisAssetManager;

/**
 * Loads a VisEditor scene, drawn with the given batch, and keeps it for the screen.
 */
public class CSSceneLoader extends VisAssetManager {
    private Scene scene;

    public CSSceneLoader(SpriteBatch batch) {
        super(batch);
    }

    /**
     * Loads synchronously and keeps the scene; a later load replaces it.
     */
    public Scene loadSceneNow(String scenePath, SceneLoader.SceneParameter parameter) {
        scene = super.loadSceneNow(scenePath, parameter);
        return scene;
    }

    /**
     * Null until the first loadSceneNow.
     */
    public Scene getScene() {
        return scene;
    }
}
