/* Replaces VisRuntime 0.3.2's class of this name, which is built for artemis-odb 1.3.1 and calls
 * ComponentMapper.getSafe(int), a method that artemis-odb 2 no longer has (its get(int) answers null
 * for a missing component). Every frame it marks each entity's transform, origin and tint clean. */
package com.kotcrab.vis.runtime.system;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.systems.IteratingSystem;
import com.kotcrab.vis.runtime.component.Invisible;
import com.kotcrab.vis.runtime.component.Origin;
import com.kotcrab.vis.runtime.component.Tint;
import com.kotcrab.vis.runtime.component.Transform;

public class DirtyCleanerSystem extends IteratingSystem {
    private ComponentMapper<Transform> transformCm;
    private ComponentMapper<Origin> originCm;
    private ComponentMapper<Tint> tintCm;

    public DirtyCleanerSystem() {
        super(Aspect.one(Transform.class, Origin.class, Tint.class).exclude(Invisible.class));
    }

    @Override
    protected void process(int entityId) {
        Transform transform = transformCm.get(entityId);
        Origin origin = originCm.get(entityId);
        Tint tint = tintCm.get(entityId);
        if (transform != null) transform.setDirty(false);
        if (origin != null) origin.setDirty(false);
        if (tint != null) tint.setDirty(false);
    }
}
