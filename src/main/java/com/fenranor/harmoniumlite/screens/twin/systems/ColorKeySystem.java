/*
 * Colors pressed keys by their note while the color-key setting is on. Each frame it reads the
 * pressed-key arrays of the lower and upper sprite systems, where each slot holds a Key or null.
 * It compares every slot with a copy kept from the previous frame: a held key gets its note color,
 * and a key that left its slot is reset to the NO_TINT color. The color map is built in
 * afterSceneInit.
 */
package com.fenranor.harmoniumlite.screens.twin.systems;

import com.artemis.BaseSystem;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.badlogic.gdx.graphics.Color;
import com.fenranor.harmoniumlite.screens.twin.beans.Key;
import com.fenranor.harmoniumlite.services.AppSettings;
import com.kotcrab.vis.runtime.component.Tint;
import com.kotcrab.vis.runtime.system.VisIDManager;
import com.kotcrab.vis.runtime.util.AfterSceneInit;

import cslibgdxutils.CS;
import cslibgdxutils.CSUtils;

import java.util.HashMap;

public class ColorKeySystem extends BaseSystem implements AfterSceneInit {

    VisIDManager idManager;

    UpperSpriteSystem upperSpriteSystem;

    LowerSpriteSystem lowerSpriteSystem;

    ComponentMapper<Tint> tintCm;

    /**
     * These hold the previous frame's arrays and are null until the first processed frame. They
     * are not refreshed while color-key mode is off.
     */
    private Key[] lowerKeysCache, upperKeysCache;
    private HashMap<String, Color> keyColorMap;

    @Override
    protected void processSystem() {
        if (!AppSettings.colorKeyMode) return;
        processKeys(lowerSpriteSystem.getPressedKeys(), false);
        processKeys(upperSpriteSystem.getPressedKeys(), true);
    }

    private void processKeys(Key[] pressedKeys, boolean isUpperPanel) {
        Key[] keysCache;
        if(isUpperPanel) keysCache = upperKeysCache;
        else keysCache = lowerKeysCache;
        // Example: if slot 0 held X and now holds Y, Y is tinted and X is reset. If it now holds
        // null, X is reset. A key held on is re-tinted each frame.
        for(int i=0; i<pressedKeys.length; i++) {
            Key pressedKey = pressedKeys[i];
            if(pressedKey == null) { // Key has been released
                if(keysCache!=null) { // Have old reference
                    // Remove color
                    if(keysCache[i]!=null) applyTint(keysCache[i].keyName, true);
                }
            } else { // Key has been pressed
                // Apply color
                applyTint(pressedKey.keyName, false);

                // Remove color, if old reference exists & key note has changed
                if(keysCache!=null) {
                    if(keysCache[i]!=null && !pressedKey.keyName.equals(keysCache[i].keyName)) {
                        applyTint(keysCache[i].keyName, true);
                    }
                }
            }
        }
        // Store updated cache
        if(isUpperPanel) upperKeysCache = pressedKeys.clone();
        else lowerKeysCache = pressedKeys.clone();
    }

    @Override
    public void afterSceneInit() {
        initTintMap();
    }

    private void initTintMap() {
        keyColorMap = new HashMap<>();
        keyColorMap.put("NO_TINT", CSUtils.hexToColor("#ffffffff"));
        keyColorMap.put("d", CSUtils.hexToColor("#00cafaff"));
        keyColorMap.put("e", CSUtils.hexToColor("#8100ceff"));
        keyColorMap.put("f", CSUtils.hexToColor("#0009ffff"));
        keyColorMap.put("g", CSUtils.hexToColor("#da0004ff"));
        keyColorMap.put("a", CSUtils.hexToColor("#ff8800ff"));
        keyColorMap.put("b", CSUtils.hexToColor("#9af400ff"));
        keyColorMap.put("c", CSUtils.hexToColor("#00eb00ff"));
    }

    private void applyTint(String keyName, boolean resetTint) {
        Entity entity = idManager.get(keyName);
        Tint tint = tintCm.get(entity);
        if(resetTint) {
            tint.setTint(keyColorMap.get("NO_TINT"));
        } else {
            CS.debug("Tinting: "+keyName);
            // The seventh character of the key name picks the color, so key names need at least
            // seven characters.
            tint.setTint(keyColorMap.get(keyName.substring(6, 7)));
        }
    }
}
