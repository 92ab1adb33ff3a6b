/*
 * Keeps each sprite's Bounds equal to the rectangle its Transform places it in, rewriting them
 * every frame; SpriteBoundsCreator calls the same update when it first adds the Bounds, so both
 * paths compute the rectangle one way.
 */
package com.fenranor.harmoniumlite.screens.common.systems;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.systems.IteratingSystem;
import com.fenranor.harmoniumlite.components.Bounds;
import com.kotcrab.vis.runtime.component.Transform;
import com.kotcrab.vis.runtime.component.VisSprite;

/**
 * Moves and scales each sprite's Bounds with its Transform every frame.
 */
public class SpriteBoundsUpdater extends IteratingSystem {
    private ComponentMapper<Bounds> boundsCm;
    private ComponentMapper<Transform> transformCm;
    private ComponentMapper<VisSprite> spriteCm;

    public SpriteBoundsUpdater() {
        super(Aspect.all(VisSprite.class, Transform.class, Bounds.class));
    }

    @Override
    protected void process(int entityId) {
        update(boundsCm.get(entityId), transformCm.get(entityId), spriteCm.get(entityId));
    }

    /**
     * Size is the sprite's own size times the transform's scale, so a 40-wide sprite at scale 1.5
     * gives a width of 60.
     */
    static void update(Bounds bounds, Transform transform, VisSprite sprite) {
        bounds.set(transform.getX(), transform.getY(),
                sprite.getWidth() * transform.getScaleX(), sprite.getHeight() * transform.getScaleY());
    }
}
