/*
 * Colours keys by note while the colour-key setting is on. Each frame it tints every key the
 * sprite system reports pressed, and clears the tint of a key that held the same slot last frame
 * but has since been released or replaced. A copy of last frame's pressed array is the only state
 * kept between frames, and afterSceneInit builds the colour table before any tinting.
 */
package com.fenranor.harmoniumlite.screens.learn.systems;

import com.artemis.BaseSystem;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.badlogic.gdx.graphics.Color;
import com.fenranor.harmoniumlite.screens.common.beans.Key;
import com.fenranor.harmoniumlite.services.AppSettings;
import com.kotcrab.vis.runtime.component.Tint;
import com.kotcrab.vis.runtime.system.VisIDManager;
import com.kotcrab.vis.runtime.util.AfterSceneInit;

import cslibgdxutils.CS;

import java.util.HashMap;

public class ColorKeySystem extends BaseSystem implements AfterSceneInit {

    ComponentMapper<Tint> tintCm;

    VisIDManager idManager;
    SpriteSystem spriteSystem;

    private HashMap<String, Color> keyColorMap;
    private Key[] keysCache;

    @Override
    protected void processSystem() {
        if (!AppSettings.colorKeyMode) return;
        Key[] pressedKeys = spriteSystem.getPressedKeys();

        for (int i = 0; i < pressedKeys.length; i++) {
            Key key = pressedKeys[i];
            // An empty slot clears whatever key filled it last frame; on the first frame there is
            // no cache, so nothing is cleared.
            if (key == null) {
                if (keysCache != null && keysCache[i] != null)
                    applyTint(keysCache[i].keyName, true);
            } else {
                applyTint(key.keyName, false);
                if (keysCache != null) {
                    if (keysCache[i] != null) {
                        if (!key.keyName.equals(keysCache[i].keyName)) {
                            applyTint(keysCache[i].keyName, true);
                        }
                    }
                }
            }
        }
        // Cloning keeps the next frame's comparison on this frame's slots even if the sprite
        // system refills its array; the Key objects themselves are shared.
        keysCache = pressedKeys.clone();
    }

    @Override
    public void afterSceneInit() {
        initTintMap();
    }

    private void initTintMap() {
        keyColorMap = new HashMap<>();

        keyColorMap.put("NO_TINT", CS.csUtils.hexToColor("#ffffffff"));
        keyColorMap.put("d", CS.csUtils.hexToColor("#00cafaff"));
        keyColorMap.put("e", CS.csUtils.hexToColor("#8100ceff"));
        keyColorMap.put("f", CS.csUtils.hexToColor("#0009ffff"));
        keyColorMap.put("g", CS.csUtils.hexToColor("#da0004ff"));
        keyColorMap.put("a", CS.csUtils.hexToColor("#ff8800ff"));
        keyColorMap.put("b", CS.csUtils.hexToColor("#9af400ff"));
        keyColorMap.put("c", CS.csUtils.hexToColor("#00eb00ff"));
    }

    private void applyTint(String keyId, boolean clear) {
        Entity entity = idManager.get(keyId);
        Tint tint = tintCm.get(entity);

        if (clear) tint.setTint(keyColorMap.get("NO_TINT"));
        else {
            // The colour is chosen by the id's first letter, so "c4" and "c5" both get the "c"
            // colour.
            tint.setTint(keyColorMap.get(keyId.substring(0, 1)));
        }

    }
}
