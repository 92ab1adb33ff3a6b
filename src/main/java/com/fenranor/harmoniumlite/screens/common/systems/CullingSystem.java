/*
 * Hides and shows sprite entities according to whether their x position lies in a horizontal
 * window around the camera. afterSceneInit fixes the window once from the camera's position and
 * viewport width. Each frame, process compares every sprite entity's x against that window and
 * adds or removes the Invisible component. The window is not recomputed later, so it reflects the
 * camera only as it was at scene start.
 */
package com.fenranor.harmoniumlite.screens.common.systems;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.systems.EntityProcessingSystem;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.fenranor.harmoniumlite.components.Bounds;
import com.kotcrab.vis.runtime.component.Invisible;
import com.kotcrab.vis.runtime.component.Transform;
import com.kotcrab.vis.runtime.component.VisSprite;
import com.kotcrab.vis.runtime.system.CameraManager;
import com.kotcrab.vis.runtime.util.AfterSceneInit;

public class CullingSystem extends EntityProcessingSystem implements AfterSceneInit {

    float viewportLeftBoundaryX = 0f;
    float viewportRightBoundaryX = 0f;
    private ComponentMapper<Transform> transformCm;
    private ComponentMapper<Invisible> invisibleCm;
    private CameraManager cameraManager;
    private ComponentMapper<Bounds> boundsCm;
    private OrthographicCamera camera;

    private String[] whiteKeys = {"c3", "d3","e3","f3","g3","a3","b3","c4", "d4","e4","f4","g4","a4","b4","c5","d5","e5","f5","g5","a5","b5","c6","d6"};
    private String[] blackKeys = {"c3#", "d3#", "f3#", "g3#", "a3#", "c4#", "d4#", "f4#", "g4#", "a4#", "c5#", "d5#", "f5#", "g5#", "a5#", "c6#"};

    private Transform transform;
    private Bounds spriteBounds;
    private float viewportWidth;

    public CullingSystem() {
        super(Aspect.all(VisSprite.class));
    }

    @Override
    public void afterSceneInit() {
        camera = cameraManager.getCamera();
        viewportWidth = camera.viewportWidth;
        // The window reaches viewportWidth / 1.5 on each side of the camera. For example, camera x
        // 400 with width 800 gives -133.3 to 933.3, wider than the 0 to 800 actually in view.
        viewportLeftBoundaryX = camera.position.x - viewportWidth / 1.5f;
        viewportRightBoundaryX = camera.position.x + viewportWidth / 1.5f;
    }

    @Override
    protected void process(Entity e) {
        transform = transformCm.get(e);

        if (transform != null) {
            // Every entity with a Transform must also have Bounds here, because the width is read
            // below without a null check.
            spriteBounds = boundsCm.get(e);

            float transformedLeftBoundaryX = transform.getX();

            // The left bound is pushed left by the sprite's scaled width, so a sprite whose left
            // edge is off-screen but whose body still overlaps stays shown. Width 100 at scale 2
            // moves -133.3 to -333.3.
            float revisedLeftBoundaryX = viewportLeftBoundaryX - spriteBounds.getWidth() * transform.getScaleX();

            // An entity is edited only when its state must change: shown only if hidden, hidden
            // only if shown. An x exactly on a bound matches neither branch and keeps its current
            // state.
            if (transformedLeftBoundaryX > revisedLeftBoundaryX && transformedLeftBoundaryX < viewportRightBoundaryX && isHidden(e)) {
                show(e);
            } else if ((transformedLeftBoundaryX < revisedLeftBoundaryX || transformedLeftBoundaryX > viewportRightBoundaryX) && !isHidden(e)) {
                hide(e);
            }
        }
    }

    public boolean isHidden(Entity e) {
        // getSafe with a null default returns null when the entity has no Invisible component, so
        // a non-null result means hidden.
        return invisibleCm.getSafe(e, null) != null;
    }

    private void show(Entity e) {
        e.edit().remove(Invisible.class);
    }

    private void hide(Entity e) {
        e.edit().add(new Invisible());
    }
}
