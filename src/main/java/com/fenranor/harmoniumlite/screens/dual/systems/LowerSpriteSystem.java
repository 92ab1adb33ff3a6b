/*
 * Drives the lower on-screen piano keyboard: it maps touches in the bottom half of the world to
 * key entities, plays each key's sound, swaps key sprites between normal and pressed textures, and
 * zooms and scrolls the keyboard horizontally. After the scene loads, afterSceneInit caches every
 * key's entity, bounds, transform and original x position, which all later methods rely on. Touch
 * events write and clear a per-pointer Key slot, so press, drag and release for the same finger
 * share state. Zoom and scroll both recompute every key's x from the cached original positions
 * rather than from current ones.
 */
package com.fenranor.harmoniumlite.screens.dual.systems;

import com.artemis.BaseSystem;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;
import com.fenranor.harmoniumlite.components.Bounds;
import com.fenranor.harmoniumlite.screens.common.beans.Key;
import com.fenranor.harmoniumlite.screens.common.systems.CameraSystem;
import com.fenranor.harmoniumlite.screens.common.systems.SoundSystem;
import com.fenranor.harmoniumlite.screens.dual.DualScreen;
import com.kotcrab.vis.runtime.component.Invisible;
import com.kotcrab.vis.runtime.component.Transform;
import com.kotcrab.vis.runtime.component.VisParticle;
import com.kotcrab.vis.runtime.component.VisSprite;
import com.kotcrab.vis.runtime.component.proto.ProtoVisSprite;
import com.kotcrab.vis.runtime.system.CameraManager;
import com.kotcrab.vis.runtime.system.VisIDManager;
import com.kotcrab.vis.runtime.util.AfterSceneInit;

import cslibgdxutils.CS;

import java.util.HashMap;

public class LowerSpriteSystem extends BaseSystem implements AfterSceneInit, InputProcessor {

    /**
     * Component mappers and the managers and systems below have no initialiser because the artemis
     * world injects them when the system is added.
     */
    ComponentMapper<VisSprite> spriteCm;
    ComponentMapper<Bounds> boundsCm;
    ComponentMapper<Transform> transformCm;
    ComponentMapper<ProtoVisSprite> spriteComponentMapper;
    ComponentMapper<VisParticle> visParticleCm;
    VisIDManager idManager;
    CameraManager cameraManager;

    CameraSystem cameraSystem;
    SoundSystem soundSystem;

    private DualScreen dualScreen;

    /**
     * Step added to or taken from the zoom level on each zoom in or out call.
     */
    private final float ZOOM_FACTOR = 0.05f;
    private static final float MAX_ZOOM_LEVEL = 1.5f;
    private static final float MIN_ZOOM_LEVEL = 0.5f;

    /**
     * One slot per touch pointer, indexed by the pointer id, so pointers 0 to 9 can each hold the
     * key they are pressing; null means that pointer holds no key.
     */
    private Key[] pressedKeys = new Key[10];

    /**
     * Key names without the "lower-" prefix; their order fixes the white part of the cached
     * transform arrays (52 entries, indices 0 to 51).
     */
    private String[] whiteKeys = {
            "a0", "b0", //start
            "c1", "d1", "e1", "f1", "g1", "a1", "b1",
            "c2", "d2", "e2", "f2", "g2", "a2", "b2",
            "c3", "d3", "e3", "f3", "g3", "a3", "b3",
            "c4", "d4", "e4", "f4", "g4", "a4", "b4",
            "c5", "d5", "e5", "f5", "g5", "a5", "b5",
            "c6", "d6", "e6", "f6", "g6", "a6", "b6",
            "c7", "d7", "e7", "f7", "g7", "a7", "b7",
            "c8"
    };

    /**
     * Sharps only, with no b or e sharps and no c8 sharp; these 36 entries follow the white keys
     * in the cached transform arrays (indices 52 to 87).
     */
    private String[] blackKeys = {
            "a0#", //start
            "c1#", "d1#", "f1#", "g1#", "a1#",
            "c2#", "d2#", "f2#", "g2#", "a2#",
            "c3#", "d3#", "f3#", "g3#", "a3#",
            "c4#", "d4#", "f4#", "g4#", "a4#",
            "c5#", "d5#", "f5#", "g5#", "a5#",
            "c6#", "d6#", "f6#", "g6#", "a6#",
            "c7#", "d7#", "f7#", "g7#", "a7#"
    };

    private HashMap<String, Entity> blackKeyEntityMap = null;
    private HashMap<String, Entity> whiteKeyEntityMap = null;
    private HashMap<String, Bounds> whiteKeyBoundsMap = null;
    private HashMap<String, Bounds> blackKeyBoundsMap = null;
    /**
     * Each key's x as laid out in the scene, indexed like keysTransformCmArray, so zoom and scroll
     * can always rebuild positions without accumulating drift.
     */
    private float[] keysOriginalPositionArray = null;
    private Transform[] keysTransformCmArray = null;

    private TextureRegion textureRegionBlackKey = null;
    private TextureRegion textureRegionBlackKeyPressed = null;
    private TextureRegion textureRegionWhiteKey = null;
    private TextureRegion textureRegionWhiteKeyPressed = null;
    private TextureRegion textureRegionWhiteKeyNoShadow = null;
    private TextureRegion textureRegionWhiteKeyNoShadowPressed = null;

    private float currentZoomLevel = 1f;
    /**
     * Fraction of the scrollable width the keyboard is shifted left by: 0 leaves keys at their
     * zoomed positions, 1 shifts them by the whole scrollable width.
     */
    private float currentScrollPercent = 0.5180875f;

    public LowerSpriteSystem(DualScreen screen) {
        this.dualScreen = screen;
    }

    public Key[] getPressedKeys() {
        return pressedKeys;
    }

    @Override
    protected void processSystem() {

    }

    /**
     * Order matters: cachePressedKeys adds to the maps the first two calls create, and the final
     * scroll needs the transform arrays from cacheLowerKeysOriginalData.
     */
    @Override
    public void afterSceneInit() {
        cacheWhiteKeysData();
        cacheBlackKeysData();
        cacheLowerKeysOriginalData();
        cachePressedKeys();

        scrollLowerPianoKeyboard(currentScrollPercent);
    }

    private void cacheWhiteKeysData() {
        whiteKeyEntityMap = new HashMap<>();
        whiteKeyBoundsMap = new HashMap<>();

        // Keys are stored under their full entity id, such as "lower-c4", which is the same string
        // later used to look them up.
        for (int i = 0; i < whiteKeys.length; i++) {
            String keyName = "lower-" + whiteKeys[i];
            Entity entity = idManager.get(keyName);

            whiteKeyEntityMap.put(keyName, entity);
            whiteKeyBoundsMap.put(keyName, boundsCm.get(entity));
        }
    }

    private void cacheBlackKeysData() {
        blackKeyEntityMap = new HashMap<>();
        blackKeyBoundsMap = new HashMap<>();

        for (int i = 0; i < blackKeys.length; i++) {
            String keyName = "lower-" + blackKeys[i];
            Entity entity = idManager.get(keyName);

            blackKeyEntityMap.put(keyName, entity);
            blackKeyBoundsMap.put(keyName, boundsCm.get(entity));
        }
    }

    private void cacheLowerKeysOriginalData() {
        keysOriginalPositionArray = new float[whiteKeys.length + blackKeys.length];
        keysTransformCmArray = new Transform[whiteKeys.length + blackKeys.length];

        int index = 0;
        // Whites are stored first and blacks after, continuing the same index, so both arrays
        // share one layout.
        for (int i = 0; i < whiteKeys.length; i++) {
            String keyName = "lower-" + whiteKeys[i];

            keysTransformCmArray[index] = transformCm.get(idManager.get(keyName));
            keysOriginalPositionArray[index] = keysTransformCmArray[index].getX();
            index++;
        }

        for (int i = 0; i < blackKeys.length; i++) {
            String keyName = "lower-" + blackKeys[i];

            keysTransformCmArray[index] = transformCm.get(idManager.get(keyName));
            keysOriginalPositionArray[index] = keysTransformCmArray[index].getX();
            index++;
        }

    }

    /**
     * Also stores the three pressed-template entities in the key maps, then takes the normal
     * textures from the first keys of each kind ("lower-a0#", "lower-a0", "lower-b0") and the
     * pressed textures from the templates.
     */
    private void cachePressedKeys() {
        Entity blackPressedEntity = idManager.get("blackPressed");
        blackKeyEntityMap.put("blackPressed", blackPressedEntity);
        blackKeyBoundsMap.put("blackPressed", boundsCm.get(blackPressedEntity));

        Entity whitePressedEntity = idManager.get("whitePressed");
        whiteKeyEntityMap.put("whitePressed", whitePressedEntity);
        whiteKeyBoundsMap.put("whitePressed", boundsCm.get(whitePressedEntity));

        Entity whiteNoShadowPressedEntity = idManager.get("whiteNoShadowPressed");
        whiteKeyEntityMap.put("whiteNoShadowPressed", whiteNoShadowPressedEntity);
        whiteKeyBoundsMap.put("whiteNoShadowPressed", boundsCm.get(whiteNoShadowPressedEntity));

        textureRegionBlackKey = spriteCm.get(blackKeyEntityMap.get("lower-a0#")).getRegion();
        textureRegionBlackKeyPressed = spriteCm.get(blackKeyEntityMap.get("blackPressed")).getRegion();
        textureRegionWhiteKey = spriteCm.get(whiteKeyEntityMap.get("lower-a0")).getRegion();
        textureRegionWhiteKeyPressed = spriteCm.get(whiteKeyEntityMap.get("whitePressed")).getRegion();
        textureRegionWhiteKeyNoShadow = spriteCm.get(idManager.get("lower-b0")).getRegion();
        textureRegionWhiteKeyNoShadowPressed = spriteCm.get(idManager.get("whiteNoShadowPressed")).getRegion();
    }

    /**
     * The point is in world coordinates after unprojecting, where y grows upward, so the lower
     * keyboard is the half with y below half the world height.
     */
    private boolean isLowerKeyboard(Vector3 point) {
        CS.debug("Touch Y: " + point.y + " halfHeight: " + (dualScreen.getWorldHeight() / 2));
        return point.y < (dualScreen.getWorldHeight() / 2);
    }

    /**
     * Black keys are tested first so a point inside a black key resolves to it even when a white
     * key's bounds also contain the point. Keys carrying an Invisible component are skipped.
     * Returns the first matching id, or null when no visible key contains the point.
     */
    private String getTouchedSpriteId(Vector3 point) {
        CS.debug("Checking lower");

        for (int i = 0; i < blackKeys.length; i++) {
            String keyName = "lower-" + blackKeys[i];
            if (blackKeyEntityMap.get(keyName).getComponent(Invisible.class) == null) {
                if (blackKeyBoundsMap.get(keyName).contains(point.x, point.y)) {
                    return keyName;
                }
            }
        }

        for (int i = 0; i < whiteKeys.length; i++) {
            String keyName = "lower-" + whiteKeys[i];
            if (whiteKeyEntityMap.get(keyName).getComponent(Invisible.class) == null) {
                if (whiteKeyBoundsMap.get(keyName).contains(point.x, point.y)) {
                    return keyName;
                }
            }
        }

        return null;
    }

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    /**
     * Screen coordinates are unprojected through the camera before testing. On a hit the sound id
     * is the key name without its prefix, so "lower-c4#" plays "soundc4#", and the pointer's slot
     * records the key.
     */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        CS.debug("lower keyboard");
        Vector3 newPoint = new Vector3().set(screenX, screenY, 0);
        Vector3 point = cameraManager.getCamera().unproject(newPoint);

        if (!isLowerKeyboard(point))
            return false;

        String keyName = getTouchedSpriteId(point);
        if (keyName != null) {
            soundSystem.playOneShot("sound" + keyName.replace("lower-", ""));
            pressedKeys[pointer] = new Key(keyName, true);
            lowerTouchDownEffect(keyName);
            return true;
        }

        return false;
    }

    /**
     * Picks the pressed texture by key kind: any id with "#" is black; white b and e keys and
     * "lower-c8" (the whites with no sharp after them in blackKeys) use the no-shadow pressed
     * texture, and every other white uses the shadowed one. The id must be a key in the matching
     * map.
     */
    public void lowerTouchDownEffect(String keyId) {
        if (keyId.contains("#")) {
            Entity blackEntity = blackKeyEntityMap.get(keyId);
            spriteCm.get(blackEntity).setRegion(textureRegionBlackKeyPressed);
        } else if (keyId.startsWith("lower-b") || keyId.startsWith("lower-e") || keyId.equals("lower-c8")) {
            Entity whiteEntity = whiteKeyEntityMap.get(keyId);
            spriteCm.get(whiteEntity).setRegion(textureRegionWhiteKeyNoShadowPressed);
        } else {
            Entity whiteEntity = whiteKeyEntityMap.get(keyId);
            spriteCm.get(whiteEntity).setRegion(textureRegionWhiteKeyPressed);
        }
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        Vector3 newPoint = new Vector3().set(screenX, screenY, 0);
        Vector3 point = cameraManager.getCamera().unproject(newPoint);

        // A release in the upper half is still handled when this pointer holds a lower key, so that
        // key gets back its sprite and its entry is cleared.
        if (!isLowerKeyboard(point) && pressedKeys[pointer] == null)
            return false;

        // Only the pointer's recorded key is released, not the key under the release point, so
        // sliding off a key and lifting still restores it.
        Key key = pressedKeys[pointer];
        if (key != null) {
            if(key.isPressed) {
                lowerTouchUpEffect(key.keyName);
            }

            pressedKeys[pointer] = null;
            return true;
        }

        return false;
    }

    /**
     * Mirror of lowerTouchDownEffect, restoring the normal texture with the same three-way choice.
     */
    public void lowerTouchUpEffect(String keyId) {
        if (keyId.contains("#")) {
            Entity blackEntity = blackKeyEntityMap.get(keyId);
            spriteCm.get(blackEntity).setRegion(textureRegionBlackKey);
        } else if (keyId.startsWith("lower-b") || keyId.startsWith("lower-e") || keyId.equals("lower-c8")) {
            Entity whiteEntity = whiteKeyEntityMap.get(keyId);
            spriteCm.get(whiteEntity).setRegion(textureRegionWhiteKeyNoShadow);
        } else {
            Entity whiteEntity = whiteKeyEntityMap.get(keyId);
            spriteCm.get(whiteEntity).setRegion(textureRegionWhiteKey);
        }
    }

    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        // A cancelled touch is treated as a release so the key sprite and pointer slot are
        // restored.
        return touchUp(screenX, screenY, pointer, button);
    }

    /**
     * Sliding only switches keys for a pointer that already holds one; a drag that starts outside
     * any key never presses a key here. When the key under the finger differs, the new key sounds,
     * the old sprite is restored and the new one is drawn pressed. It always returns false.
     */
    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        Vector3 newPoint = new Vector3().set(screenX, screenY, 0);
        Vector3 point = cameraManager.getCamera().unproject(newPoint);

        if (!isLowerKeyboard(point))
            return false;

        String keyName = getTouchedSpriteId(point);
        if (keyName != null) {
            Key key = pressedKeys[pointer];
            if (key != null && !key.keyName.equals(keyName)) {
                soundSystem.playOneShot("sound" + keyName.replace("lower-", "").replace("upper-", ""));
                Key previousKey = pressedKeys[pointer];
                pressedKeys[pointer] = new Key(keyName, true);

                lowerTouchUpEffect(previousKey.keyName);
                lowerTouchDownEffect(keyName);
            }
        }

        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        CS.debug("Scrolled: " + amountX);
        return false;
    }

    public void lowerZoomIn() {
        // The limit is checked before stepping: from 1.0, ten steps of 0.05 reach 1.5 exactly,
        // after which further calls only show the toast.
        if (currentZoomLevel >= MAX_ZOOM_LEVEL) {
            dualScreen.showToast("Max Zoom In");
            return;
        }

        currentZoomLevel = getNewLowerZoomLevel(true);
        dualScreen.showToast("Zoom  " + currentZoomLevel + "X");
        applyLowerZoom();
    }

    public void lowerZoomOut() {
        if (currentZoomLevel <= MIN_ZOOM_LEVEL) {
            dualScreen.showToast("Min Zoom In");
            return;
        }

        currentZoomLevel = getNewLowerZoomLevel(false);
        dualScreen.showToast("Zoom  " + currentZoomLevel + "X");
        applyLowerZoom();
    }

    /**
     * Rounds to two decimals so repeated float steps stay on the 0.05 grid: 1.0 + 0.05 gives 1.05
     * after Math.round(105.0) / 100.
     */
    private float getNewLowerZoomLevel(boolean zoomIn) {
        float newZoomLevel = currentZoomLevel;
        if (zoomIn) {
            newZoomLevel += ZOOM_FACTOR;
        } else {
            newZoomLevel -= ZOOM_FACTOR;
        }
        return Math.round(newZoomLevel * 100f) / 100f;
    }

    /**
     * Scales each key's width and its original x by the zoom level, leaving y and vertical scale
     * unchanged, then reapplies the saved scroll, which rewrites x again with the scroll offset
     * included.
     */
    private void applyLowerZoom() {
        for (int i = 0; i < keysTransformCmArray.length; i++) {
            Transform transformCm = keysTransformCmArray[i];

            transformCm.setX(keysOriginalPositionArray[i] * currentZoomLevel);
            transformCm.setScale(currentZoomLevel, 1);
        }

        scrollLowerPianoKeyboard(currentScrollPercent);
    }

    /**
     * Shift is the part of the zoomed keyboard wider than the viewport times the fraction. For
     * example, with world width 1000, zoom 1.5 and viewport width 1000, scrollable width is 500;
     * at 0.5 the shift is 250, so a key originally at x 200 lands at 200 * 1.5 - 250 = 50.
     */
    public void scrollLowerPianoKeyboard(float scrollPercent) {
        currentScrollPercent = scrollPercent;

        float zoomedScreenWidth = dualScreen.getWorldWidth() * currentZoomLevel;
        float scrollableWidth = zoomedScreenWidth - cameraManager.getCamera().viewportWidth;
        float moveX = scrollableWidth * scrollPercent;

        for (int i = 0; i < keysTransformCmArray.length; i++) {
            Transform transformCm = keysTransformCmArray[i];

            transformCm.setX(keysOriginalPositionArray[i] * currentZoomLevel - moveX);
        }
    }
}
