/*
 * Collects scene entities that carry a VisSound and, once the scene is initialised, caches those
 * with a non-empty VisID under that id, so effects can be started or stopped by name. No per-frame
 * work is done. afterSceneInit must run before playOneShot or stopPlayback, because both read the
 * map it builds.
 */
package com.fenranor.piano.screens.common.systems;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntitySystem;
import com.badlogic.gdx.audio.Sound;
import com.kotcrab.vis.runtime.component.Transform;
import com.kotcrab.vis.runtime.component.VisID;
import com.kotcrab.vis.runtime.component.VisSound;
import com.kotcrab.vis.runtime.system.VisIDManager;
import com.kotcrab.vis.runtime.util.AfterSceneInit;

import cslibgdxutils.CS;

import java.util.HashMap;

public class SoundSystem extends EntitySystem implements AfterSceneInit {
    private ComponentMapper<Transform> transformCm;
    private ComponentMapper<VisID> visIDCm;
    private ComponentMapper<VisSound> soundCm;
    private HashMap<String, Sound> drumConfig;
    private HashMap<String, VisSound> effectMap;
    private VisIDManager idManager;

    public SoundSystem() {
        super(Aspect.all(VisSound.class));
    }

    @Override
    protected void processSystem() {
    }

    @Override
    public void afterSceneInit() {
        effectMap = new HashMap<String, VisSound>();
        // Entities without a VisID are skipped silently, and a null or empty id is only logged.
        // When two entities share an id, the one iterated last wins.
        for (Entity entity : this.getEntities()) {
            VisID id = visIDCm.get(entity);
            if (id != null) {
                String idValue = id.id;
                if (idValue == null || idValue.length() <= 0) {
                    CS.debug("Cannot cache sounds");
                } else {
                    String key = visIDCm.get(entity).id;
                    effectMap.put(key, soundCm.get(entity));
                }
            }
        }
    }

    public void playOneShot(String effectName) {
        CS.debug("Playing: " + effectName);
        // effectName must be an id cached by afterSceneInit. Stopping first means each call starts
        // the effect again from a stopped state.
        effectMap.get(effectName).stop();
        effectMap.get(effectName).play();
    }

    public void stopPlayback(String effectName) {
        effectMap.get(effectName).stop();
    }
}
