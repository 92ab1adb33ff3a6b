/*
 * Artemis system that does nothing per frame; once the scene is initialised it takes the camera
 * from the camera manager and stores it.
 */
package com.fenranor.harmoniumlite.screens.common.systems;

import com.artemis.BaseSystem;
import com.badlogic.gdx.graphics.Camera;
import com.kotcrab.vis.runtime.system.CameraManager;
import com.kotcrab.vis.runtime.util.AfterSceneInit;

public class CameraSystem extends BaseSystem implements AfterSceneInit {

    /**
     * This field must be set before afterSceneInit runs, because that method dereferences it
     * without a check.
     */
    private CameraManager cameraManager = null;
    private Camera camera = null;

    @Override
    protected void processSystem() {

    }

    @Override
    public void afterSceneInit() {
        camera = cameraManager.getCamera();
    }
}
