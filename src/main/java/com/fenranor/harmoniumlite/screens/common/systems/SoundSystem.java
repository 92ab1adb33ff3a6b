/*
 * Caches the VisSound of each entity that carries a non-empty VisID, keyed by that id, when the
 * scene finishes initialising. Callers then stop or restart sounds by name. processSystem is
 * empty, so all work happens through these direct calls.
 */
package com.fenranor.harmoniumlite.screens.common.systems;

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
    private ComponentMapper<VisSound> soundCm;
    private ComponentMapper<VisID> visIDCm;
    private VisIDManager idManager;
    private HashMap<String, VisSound> effectMap;
    private HashMap<String, Sound> drumConfig;

    public SoundSystem() {
        super(Aspect.all(VisSound.class));
    }

    @Override
    public void afterSceneInit() {
        effectMap = new HashMap<String, VisSound>();

        //On screen start, cache all the sounds.
        for (Entity e : getEntities()) {
            VisID id = visIDCm.get(e);
            if(id == null){
                continue;
            }
            // Entities without an id, or with an empty one, are skipped. If two entities share an
            // id, the later one in iteration order overwrites the earlier entry.
            if(id.id == null || id.id.length() <= 0){
                CS.debug("Cannot cache sounds");
                continue;
            }
            effectMap.put(visIDCm.get(e).id, soundCm.get(e));
        }
    }

    @Override
    protected void processSystem() {
    }

    public void playOneShot(String soundName) {
        CS.debug("Playing: " + soundName);
        // Stopping before playing restarts the sound from the beginning. The name must match a
        // cached VisID, since an unknown name yields null and the call throws a
        // NullPointerException.
        effectMap.get(soundName).stop();
        effectMap.get(soundName).play();
    }

    public void stopPlayback(String soundName) {
        effectMap.get(soundName).stop();
    }

}
