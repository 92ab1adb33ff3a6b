/*
 * Tints keys once per frame by comparing each row's pressed-key array with the copy kept from the
 * previous frame, slot by slot, for the lower row and then the upper row. Entities are found
 * through the VIS id manager by key name, and the note letter that picks the color is read from a
 * fixed position in that name.
 */
package com.fenranor.harmoniumlite.screens.dual.systems;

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
import cslibgdxutils.CSUtils;

import java.util.HashMap;

/**
 * When color key mode is on, tints pressed keys with a color
 * chosen by the note letter in the key name and clears the
 * tint of keys that are no longer pressed.
 */

public class ColorKeySystem extends BaseSystem implements AfterSceneInit {

    /**
     * This mapper and the system and id manager fields are filled by the entity world's injection,
     * not assigned here.
     */
    ComponentMapper<Tint> tintCm;

    private HashMap<String, Color> keyColorMap;

    LowerSpriteSystem lowerSpriteSystem;
    UpperSpriteSystem upperSpriteSystem;

    VisIDManager idManager;

    @Override
    protected void processSystem() {
        // With the mode off, nothing is tinted or cleared and the caches keep their last contents.
        if(!AppSettings.colorKeyMode) return;
        processKeys(lowerSpriteSystem.getPressedKeys(), false);
        processKeys(upperSpriteSystem.getPressedKeys(), true);
    }

    /**
     * Shallow copies of each row's pressed array from the previous processed frame; null until the
     * first pass.
     */
    private Key[] lowerKeysCache, upperKeysCache;

    private void processKeys(Key[] pressedKeys, boolean upper) {
        Key[] keysCache = (upper) ? upperKeysCache : lowerKeysCache;

        // Slots are compared by index, so each frame's array must be no longer than the cached
        // one. For example, if slot 0 held key K last frame and is null now, K is reset to the
        // NO_TINT color.
        for (int i = 0; i < pressedKeys.length; i++) {
            Key pressedKey = pressedKeys[i];
            if(pressedKey == null) {
                if (keysCache != null) {
                    Key cache = keysCache[i];
                    if(cache != null) {
                        applyTint(cache.keyName, true);
                    }
                }
                continue;
            }

            // The tint is reapplied on every frame while the key stays pressed.
            applyTint(pressedKey.keyName, false);

            //  Remove the tint of a different key previously pressed at the same position
            if(keysCache != null && keysCache[i] != null && !pressedKey.keyName.equals(keysCache[i].keyName)) {
                applyTint(keysCache[i].keyName, true);
            }
        }

        if(upper) {
            // A clone is stored so that later changes to the array passed in can't alter what this
            // frame recorded.
            upperKeysCache = pressedKeys.clone();
        } else {
            lowerKeysCache = pressedKeys.clone();
        }
    }

    @Override
    public void afterSceneInit() {
        initTintMap();
    }

    private void initTintMap() {
        keyColorMap = new HashMap<String, Color>();

        // NO_TINT is the reset color; the other entries are single note letters matched against a
        // character of the key name.
        keyColorMap.put("NO_TINT", CSUtils.hexToColor("#ffffffff"));
        keyColorMap.put("d", CSUtils.hexToColor("#00cafaff"));
        keyColorMap.put("e", CSUtils.hexToColor("#8100ceff"));
        keyColorMap.put("f", CSUtils.hexToColor("#0009ffff"));
        keyColorMap.put("g", CSUtils.hexToColor("#da0004ff"));
        keyColorMap.put("a", CSUtils.hexToColor("#ff8800ff"));
        keyColorMap.put("b", CSUtils.hexToColor("#9af400ff"));
        keyColorMap.put("c", CSUtils.hexToColor("#00eb00ff"));
   }

    private void applyTint(String name, boolean noTint) {
        Entity entity = idManager.get(name);
        Tint tint = tintCm.get(entity);
        if(noTint) {
            tint.setTint(keyColorMap.get("NO_TINT"));
        } else {
            CS.debug("Tinting: " + name);
            // The color is looked up by the seventh character of the name, substring 6 to 7, so
            // key names must be at least seven characters long.
            tint.setTint(keyColorMap.get(name.substring(6, 7)));
        }
    }

}
