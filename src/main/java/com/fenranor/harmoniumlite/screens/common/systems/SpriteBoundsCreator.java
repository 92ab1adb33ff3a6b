package com.fenranor.harmoniumlite.screens.common.systems;

import com.artemis.Aspect;
import com.artemis.BaseEntitySystem;
import com.artemis.ComponentMapper;
import com.fenranor.harmoniumlite.components.Bounds;
import com.kotcrab.vis.runtime.component.Transform;
import com.kotcrab.vis.runtime.component.VisSprite;
import com.kotcrab.vis.runtime.util.BootstrapSystem;

/**
 * Gives every sprite its Bounds as soon as it enters the world, so that the systems find them in
 * afterSceneInit.
 */
public class SpriteBoundsCreator extends BaseEntitySystem implements BootstrapSystem {
    private ComponentMapper<Bounds> boundsCm;
    private ComponentMapper<Transform> transformCm;
    private ComponentMapper<VisSprite> spriteCm;

    public SpriteBoundsCreator() {
        // Excluding Bounds means an entity stays in this system only until it gets one, so each
        // sprite's Bounds is created once.
        super(Aspect.all(VisSprite.class, Transform.class).exclude(Bounds.class));
    }

    @Override
    protected void inserted(int entityId) {
        // Filled at once, so the bounds hold real values before the updater's first frame.
        SpriteBoundsUpdater.update(boundsCm.create(entityId), transformCm.get(entityId), spriteCm.get(entityId));
    }

    @Override
    protected void processSystem() {
    }
}
