/*
 * Shows particle effects over the keys that are being held, when AppSettings.showParticleEffect is
 * on. Each frame it reads SpriteSystem's array of pressed keys and makes sure every held key has a
 * particle entity positioned over it. The first time a key name is seen, one entity is cloned from
 * the scene's reference particle entity and kept in particleMap. An effect from a pool, built from
 * the reference effect, is attached to it. The key's particles are triggered again whenever the
 * previous effect has completed, so holding a key makes them repeat.
 */
package com.fenranor.harmoniumlite.screens.learn.systems;

import com.artemis.BaseSystem;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.fenranor.harmoniumlite.components.Bounds;
import com.fenranor.harmoniumlite.screens.common.beans.Key;
import com.fenranor.harmoniumlite.services.AppSettings;
import com.fenranor.harmoniumlite.services.EntityCloner;
import com.kotcrab.vis.runtime.component.Tint;
import com.kotcrab.vis.runtime.component.Transform;
import com.kotcrab.vis.runtime.component.VisParticle;
import com.kotcrab.vis.runtime.system.VisIDManager;
import com.kotcrab.vis.runtime.util.AfterSceneInit;

import java.util.HashMap;

public class ParticleSystem extends BaseSystem
        implements AfterSceneInit{


    /**
     * Scene id of the template particle entity; clones are made from it and its effect seeds the
     * pool.
     */
    private String ID_PARTICLE = "idParticle";

    /**
     * Maps a key name to its cloned particle entity. Entries are never removed, so there is at
     * most one clone for each distinct key name that has been pressed.
     */
    private HashMap<String,Entity> particleMap = new HashMap<String,Entity>();
    private HashMap<String,Boolean> keyPressMap = new HashMap<String,Boolean>();

    private EntityCloner entityCloner;

    private Entity refParticleEntity;
    /**
     * Created in afterSceneInit with an initial capacity of 1; the 5 limits how many freed effects
     * the pool keeps, not how many obtain can return.
     */
    private ParticleEffectPool particleEffectPool;

    VisIDManager idManager;
    SpriteSystem spriteSystem;

    ComponentMapper<Transform> transformCm;
    ComponentMapper<Tint> tintCm;
    ComponentMapper<VisParticle> visParticleCm;

    @Override
    public void afterSceneInit() {

        entityCloner = new EntityCloner(world);

        refParticleEntity = idManager.get(ID_PARTICLE);

        particleEffectPool = new ParticleEffectPool(visParticleCm.get(refParticleEntity).getEffect(), 1, 5);

    }

    @Override
    protected void processSystem() {

        // Checked every frame, so switching the setting off stops new triggers but leaves existing
        // particle entities in place.
        if (AppSettings.showParticleEffect) {

            Key[] pressedKeys = spriteSystem.getPressedKeys();

            for (int i = 0; i < pressedKeys.length; i++) {

                Key key = pressedKeys[i];

                // Slots are indexed by touch pointer, and a null slot means that pointer holds no
                // key.
                if (key == null) {
                    continue;
                }

                Entity particle = particleMap.get(key.keyName);

                // No clone exists yet for this key name, so this is its first press.
                if (particle == null) {

                    triggerParticles(key.keyName);
                    continue;

                } else {

                    ParticleEffect visParticle = visParticleCm.get(particle).getEffect();

                    // Triggering again only after completion means a key that stays held does not
                    // restart its effect on every frame.
                    if (visParticle.isComplete()) {

                        triggerParticles(key.keyName);

                    }

                }

            }

        }

    }

    /**
     * Centres the particles horizontally on the key and keeps the clone's own y. For example, key
     * bounds at x 120 with width 40 give x 140.
     */
    private void triggerParticles(String keyName){

        Entity particle = getParticleForKey(keyName);

        VisParticle visParticle = visParticleCm.get(particle);

        Transform transform = transformCm.get(particle);

        Bounds bounds = spriteSystem.getKeyBounds(keyName);

        float x = bounds.getX() + (bounds.getWidth() / 2);
        float y = transform.getY();

        visParticle.updateValues(x, y);

    }

    /**
     * Returns the cached entity for the key if there is one; otherwise it clones the reference
     * entity, gives the clone an effect from the pool and caches it under the key name.
     */
    private Entity getParticleForKey(String keyName) {

        if (particleMap.containsKey(keyName)) {

            return particleMap.get(keyName);

        } else {

            ParticleEffect particleEffect = particleEffectPool.obtain();
            particleEffect.reset(false);

            if (particleEffect != null) {

                Entity particle = entityCloner.cloneEntity(refParticleEntity);

                VisParticle visParticle = visParticleCm.get(particle);

                visParticle.setEffect(particleEffectPool.obtain());

                particleMap.put(keyName, particle);

                return particle;

            }

        }

        return null;

    }

}
