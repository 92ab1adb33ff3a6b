/*
 * Drives the upper half of a two-keyboard piano screen, whose 88 key sprites are found by name
 * once the scene has loaded. afterSceneInit caches each key's entity, bounds, transform and
 * starting X, along with the shared normal and pressed textures, and then applies the initial
 * scroll. Touch events are converted to world coordinates. Only touches above half the world
 * height are handled as key hits; the touched key plays a sound, swaps to a pressed texture and is
 * recorded per pointer in pressedKeys. Zoom and scroll both rewrite every key's X from the cached
 * starting positions, so they can be applied repeatedly without the offsets adding up.
 */
package com.fenranor.harmoniumlite.screens.twin.systems;

import com.artemis.BaseSystem;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;
import com.fenranor.harmoniumlite.components.Bounds;
import com.fenranor.harmoniumlite.screens.common.systems.CameraSystem;
import com.fenranor.harmoniumlite.screens.common.systems.SoundSystem;
import com.fenranor.harmoniumlite.screens.twin.TwinScreen;
import com.fenranor.harmoniumlite.screens.twin.beans.Key;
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

/**
 * Listens for input and also runs as an Artemis system. The untyped mapper, manager and system
 * fields below are left for the Artemis world to inject, and afterSceneInit relies on them already
 * being set.
 */
public class UpperSpriteSystem extends BaseSystem implements AfterSceneInit, InputProcessor {

    ComponentMapper<VisSprite> spriteCm;
    ComponentMapper<Transform> transformCm;

    VisIDManager idManager;
    CameraManager cameraManager;
    ComponentMapper<ProtoVisSprite> spriteComponentMapper;
    ComponentMapper<VisParticle> visParticleCm;
    ComponentMapper<Bounds> boundsCm;
    SoundSystem soundSystem;

    CameraSystem cameraSystem;

    private static final float MAX_ZOOM_LEVEL = 1.5f;
    private static final float MIN_ZOOM_LEVEL = 0.5f;
    private final float ZOOM_FACTOR = 0.05F;
    /**
     * One slot per pointer index, so only pointers 0 through 9 can be recorded. A null slot means
     * that pointer holds no key.
     */
    private Key[] pressedKeys = new Key[10];


    private TwinScreen twinScreen;

    /**
     * The 52 natural-key names from lowest to highest; prefixing "upper-" gives the scene ID of
     * each sprite, e.g. "upper-c4".
     */
    private String[] whiteKeys = {
            "a0", "b0", "c1", "d1", "e1", "f1",
            "g1", "a1", "b1", "c2", "d2", "e2",
            "f2", "g2", "a2", "b2", "c3", "d3",
            "e3", "f3", "g3", "a3", "b3", "c4",
            "d4", "e4", "f4", "g4", "a4", "b4",
            "c5", "d5", "e5", "f5", "g5", "a5",
            "b5", "c6", "d6", "e6", "f6", "g6",
            "a6", "b6", "c7", "d7", "e7", "f7",
            "g7", "a7", "b7", "c8"
    };
    /**
     * The 36 sharp names; any name containing "#" is treated as a black key by the touch effects.
     */
    private String[] blackKeys = {
            "a0#", "c1#", "d1#", "f1#",
            "g1#", "a1#", "c2#", "d2#",
            "f2#", "g2#", "a2#", "c3#",
            "d3#", "f3#", "g3#", "a3#",
            "c4#", "d4#", "f4#", "g4#",
            "a4#", "c5#", "d5#", "f5#",
            "g5#", "a5#", "c6#", "d6#",
            "f6#", "g6#", "a6#",
            "c7#", "d7#", "f7#", "g7#", "a7#"
    };
    /**
     * These maps are keyed by full scene ID. cachePressedKeys also adds the template entities for
     * the pressed textures under their own IDs.
     */
    private HashMap<String, Entity> whiteKeyEntityMap = null;
    private HashMap<String, Entity> blackKeyEntityMap = null;
    private HashMap<String, Bounds> whiteKeyBoundsMap = null;
    private HashMap<String, Bounds> blackKeyBoundsMap = null;
    /**
     * Parallel to keysTransformCmArray: white keys fill indices 0 to 51 and black keys fill 52 to
     * 87, holding each key's X as laid out in the scene at zoom 1.
     */
    private float[] keysOriginalPositionArray = null;
    private Transform[] keysTransformCmArray = null;
    private TextureRegion textureRegionBlackKey = null;
    private TextureRegion textureRegionBlackKeyPressed = null;
    private TextureRegion textureRegionWhiteKey = null;
    private TextureRegion textureRegionWhiteKeyPressed = null;
    private TextureRegion textureRegionWhiteKeyNoShadow = null;
    private TextureRegion textureRegionWhiteKeyNoShadowPressed = null;
    private float currentZoomLevel = 1.0F;
    private float currentScrollPercent = 0.5180875F;

    /**
     * The screen supplies the world size used for the upper/lower split and the scroll range, and
     * shows the zoom toasts.
     */
    public UpperSpriteSystem(TwinScreen screen) {
        twinScreen = screen;
    }

    /**
     * Returns the live array, not a copy, so callers see and can change the per-pointer state.
     */
    public Key[] getPressedKeys() {
        return pressedKeys;
    }

    @Override
    public void afterSceneInit() {
        // The order matters. cachePressedKeys writes into maps that the first two calls create,
        // and the scroll call needs the transform array filled in by cacheUpperKeysOriginalData.
        cacheWhiteKeysData();
        cacheBlackKeysData();
        cacheUpperKeysOriginalData();
        cachePressedKeys();
        // Also set the keyboard to Center
        scrollUpperPianoKeyboard(currentScrollPercent);
    }

    private void cacheWhiteKeysData() {
        whiteKeyEntityMap = new HashMap<>();
        whiteKeyBoundsMap = new HashMap<>();
        for (int i = 0; i < whiteKeys.length; i++) {
            String keyName = "upper-" + whiteKeys[i];
            Entity entity = idManager.get(keyName);
            whiteKeyEntityMap.put(keyName, entity);
            // Assumes every listed key exists in the scene. A missing ID would put null entries in
            // the maps, which the touch lookups dereference later.
            Bounds bounds = boundsCm.get(entity);
            whiteKeyBoundsMap.put(keyName, bounds);
        }
    }

    private void cacheBlackKeysData() {
        blackKeyEntityMap = new HashMap<>();
        blackKeyBoundsMap = new HashMap<>();
        for (int i = 0; i < blackKeys.length; i++) {
            String keyName = "upper-" + blackKeys[i];
            Entity entity = idManager.get(keyName);
            blackKeyEntityMap.put(keyName, entity);
            Bounds bounds = boundsCm.get(entity);
            blackKeyBoundsMap.put(keyName, bounds);
        }
    }

    private void cacheUpperKeysOriginalData() {
        keysOriginalPositionArray = new float[whiteKeys.length + blackKeys.length];
        keysTransformCmArray = new Transform[whiteKeys.length + blackKeys.length];
        int index = 0;
        for (int i = 0; i < whiteKeys.length; i++) {
            keysTransformCmArray[index] = transformCm.get(idManager.get("upper-" + whiteKeys[i]));
            keysOriginalPositionArray[index] = keysTransformCmArray[index].getX();
            index++;
        }
        for (int i = 0; i < blackKeys.length; i++) {
            keysTransformCmArray[index] = transformCm.get(idManager.get("upper-" + blackKeys[i]));
            keysOriginalPositionArray[index] = keysTransformCmArray[index].getX();
            index++;
        }
    }

    private void cachePressedKeys() {
        // The flipped*Pressed entities act only as texture sources. They are never in whiteKeys or
        // blackKeys, so getTouchedSpriteId never hit-tests them.
        Entity entity = idManager.get("flippedBlackPressed");
        blackKeyEntityMap.put("flippedBlackPressed", entity);
        Bounds bounds = boundsCm.get(entity);
        blackKeyBoundsMap.put("flippedBlackPressed", bounds);

        entity = idManager.get("flippedWhitePressed");
        whiteKeyEntityMap.put("flippedWhitePressed", entity);
        bounds = boundsCm.get(entity);
        whiteKeyBoundsMap.put("flippedWhitePressed", bounds);

        entity = idManager.get("flippedWhiteNoShadowPressed");
        whiteKeyEntityMap.put("flippedWhiteNoShadowPressed", entity);
        bounds = boundsCm.get(entity);
        whiteKeyBoundsMap.put("flippedWhiteNoShadowPressed", bounds);

        // All keys share these six regions. A0# gives the normal black texture, A0 the shadowed
        // white one and B0 the white one without a shadow.
        textureRegionBlackKey = spriteCm.get(blackKeyEntityMap.get("upper-a0#")).getRegion();
        textureRegionBlackKeyPressed = spriteCm.get(blackKeyEntityMap.get("flippedBlackPressed")).getRegion();
        textureRegionWhiteKey = spriteCm.get(whiteKeyEntityMap.get("upper-a0")).getRegion();
        textureRegionWhiteKeyPressed = spriteCm.get(whiteKeyEntityMap.get("flippedWhitePressed")).getRegion();
        textureRegionWhiteKeyNoShadow = spriteCm.get(idManager.get("upper-b0")).getRegion();
        textureRegionWhiteKeyNoShadowPressed = spriteCm.get(idManager.get("flippedWhiteNoShadowPressed")).getRegion();
    }

    private boolean isUpperKeyboard(Vector3 pointerPosition) {
        // Unprojected Y increases upward, so a point in the top half of the world belongs to this
        // keyboard.
        return pointerPosition.y > twinScreen.getWorldHeight() / 2f;
    }

    private String getTouchedSpriteId(Vector3 pointerPosition) {
        // Black keys are tested first, so a point inside both a black and a white key's bounds
        // resolves to the black key. Keys carrying an Invisible component are skipped.
        for (int i = 0; i < blackKeys.length; i++) {
            String keyName = "upper-" + blackKeys[i];
            if (blackKeyEntityMap.get(keyName).getComponent(Invisible.class) == null && blackKeyBoundsMap.get(keyName).contains(pointerPosition.x, pointerPosition.y)) {
                return keyName;
            }
        }
        for (int i = 0; i < whiteKeys.length; i++) {
            String keyName = "upper-" + whiteKeys[i];
            if (whiteKeyEntityMap.get(keyName).getComponent(Invisible.class) == null && whiteKeyBoundsMap.get(keyName).contains(pointerPosition.x, pointerPosition.y)) {
                return keyName;
            }
        }
        return null;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        CS.debug("upper keyboard");
        Vector3 position = new Vector3().set(screenX, screenY, 0);
        // Converts screen pixels, where Y points down, into world units using the scene camera, so
        // the result can be compared with Bounds.
        position = cameraManager.getCamera().unproject(position);
        if (!isUpperKeyboard(position)) {
            return false;
        }
        String spriteId = getTouchedSpriteId(position);
        if (spriteId != null) {
            // Strips the prefix to form the sound name, e.g. "upper-c4#" becomes "soundc4#".
            soundSystem.playOneShot("sound" + spriteId.replace("upper-", ""));
            // Overwrites any earlier key on this pointer without restoring its texture. Returning
            // true consumes the event so later input processors do not see it.
            pressedKeys[pointer] = new Key(spriteId, true);
            upperTouchDownEffect(spriteId);
            return true;
        }
        return false;
    }

    public void upperTouchDownEffect(String spriteId) {
        CS.debug("TouchDown: " + spriteId);
        // Three texture classes: sharps, then the naturals that use the no-shadow texture (every B
        // and E, plus C8), and then all other naturals.
        if (spriteId.contains("#")) {
            Entity blackKeyEntity = blackKeyEntityMap.get(spriteId);
            spriteCm.get(blackKeyEntity).setRegion(textureRegionBlackKeyPressed);
        } else if (spriteId.startsWith("upper-b") || spriteId.startsWith("upper-e") || spriteId.equals("upper-c8")) {
            Entity whiteKeyEntity = whiteKeyEntityMap.get(spriteId);
            spriteCm.get(whiteKeyEntity).setRegion(textureRegionWhiteKeyNoShadowPressed);
        } else {
            Entity whiteKeyEntity = whiteKeyEntityMap.get(spriteId);
            spriteCm.get(whiteKeyEntity).setRegion(textureRegionWhiteKeyPressed);
        }
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        Vector3 position = new Vector3().set(screenX, screenY, 0);
        position = cameraManager.getCamera().unproject(position);
        // Returns early only when the release is in the lower half and this pointer has no
        // recorded key.
        if (!isUpperKeyboard(position) && pressedKeys[pointer] == null) {
            return false;
        }
        // Release is tracked by the pointer's recorded key, not by what lies under the finger now.
        // A key is restored even if the finger has slid off it, into the lower half too.
        Key key = pressedKeys[pointer];
        if (key != null) {
            // Clears the slot after restoring the texture, so a second touchUp or touchCancelled
            // for the same pointer returns false.
            if (key.isPressed) upperTouchUpEffect(key.keyName);
            pressedKeys[pointer] = null;
            return true;
        }
        return false;
    }

    public void upperTouchUpEffect(String spriteId) {
        CS.debug("TouchUp: " + spriteId);
        if (spriteId.contains("#")) {
            Entity blackKeyEntity = blackKeyEntityMap.get(spriteId);
            spriteCm.get(blackKeyEntity).setRegion(textureRegionBlackKey);
        } else if (spriteId.startsWith("upper-b") || spriteId.startsWith("upper-e") || spriteId.equals("upper-c8")) {
            Entity whiteKeyEntity = whiteKeyEntityMap.get(spriteId);
            spriteCm.get(whiteKeyEntity).setRegion(textureRegionWhiteKeyNoShadow);
        } else {
            Entity whiteKeyEntity = whiteKeyEntityMap.get(spriteId);
            spriteCm.get(whiteKeyEntity).setRegion(textureRegionWhiteKey);
        }
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        Vector3 position = new Vector3().set(screenX, screenY, 0);
        position = cameraManager.getCamera().unproject(position);
        // Drags into the lower half are ignored, so the held key stays pressed until touchUp.
        if (!isUpperKeyboard(position)) {
            return false;
        }
        String spriteId = getTouchedSpriteId(position);
        if (spriteId != null) {
            Key key = pressedKeys[pointer];
            // Changes the key only when the pointer already holds one and the finger reaches a
            // different key. Sliding into a gap between keys, where spriteId is null, keeps the
            // old key pressed.
            if (key != null && !key.keyName.equals(spriteId)) {
                soundSystem.playOneShot("sound" + spriteId.replace("lower-", "").replace("upper-", ""));
                String previousKeyName = pressedKeys[pointer].keyName;
                // The new key is recorded before the old one is restored. Both visuals change
                // within the same event.
                pressedKeys[pointer] = new Key(spriteId, true);
                upperTouchUpEffect(previousKeyName);
                upperTouchDownEffect(spriteId);
            }
        }
        // Always returns false, even after changing keys, so the drag event is never consumed
        // here.
        return false;
    }

    public void upperZoomIn() {
        // Checks the limit before stepping. From 1.0 it takes ten steps of 0.05 to reach 1.5 or
        // 0.5.
        if (currentZoomLevel >= MAX_ZOOM_LEVEL) {
            twinScreen.showToast("Max Zoom In");
        } else {
            currentZoomLevel = getNewUpperZoomLevel(true);
            twinScreen.showToast("Zoom  " + currentZoomLevel + "X");
            applyUpperZoom();
        }
    }

    public void upperZoomOut() {
        if (currentZoomLevel <= MIN_ZOOM_LEVEL) {
            twinScreen.showToast("Min Zoom In");
        } else {
            currentZoomLevel = getNewUpperZoomLevel(false);
            twinScreen.showToast("Zoom  " + currentZoomLevel + "X");
            applyUpperZoom();
        }
    }

    private float getNewUpperZoomLevel(boolean increase) {
        float newZoomLevel = currentZoomLevel + (increase ? ZOOM_FACTOR : -(ZOOM_FACTOR));
        // Rounds to two decimals so repeated float additions stay exact for the limit checks and
        // the toast, e.g. 1.0500001 becomes 105/100 = 1.05.
        return Math.round(newZoomLevel * 100f) / 100f;
    }

    private void applyUpperZoom() {
        for (int i = 0; i < keysTransformCmArray.length; i++) {
            // X is scaled from the cached original rather than the current value, so zooming in
            // and then out returns the keys to their layout. Only the width scales; the height
            // stays at 1.
            keysTransformCmArray[i].setX(keysOriginalPositionArray[i] * currentZoomLevel);
            keysTransformCmArray[i].setScale(currentZoomLevel, 1F);
        }
        // Recomputes every X again, including the scroll offset for the new width.
        scrollUpperPianoKeyboard(currentScrollPercent);
    }

    /**
     * percentage is expected to fall between 0 and 1. It is stored so that a later zoom keeps the
     * same relative position.
     */
    public void scrollUpperPianoKeyboard(float percentage) {
        currentScrollPercent = percentage;
        float worldWidth = twinScreen.getWorldWidth();
        float viewportWidth = cameraManager.getCamera().viewportWidth;

        // Shift the keys left by the requested percentage of the 'differenceWidth' amount
        float differenceWidth = (worldWidth * currentZoomLevel) - viewportWidth;
        // For example, with a world width of 1000, zoom 1.5 and a viewport of 800, the difference
        // is 700. At 0.5 the keys shift by 350, so a key originally at X 100 moves to 150 - 350 =
        // -200.
        float moveCameraAmount = (differenceWidth * percentage);
        for (int i = 0; i < keysTransformCmArray.length; i++) {
            keysTransformCmArray[i].setX((keysOriginalPositionArray[i] * currentZoomLevel) - moveCameraAmount);
        }
    }


    // Some Unused Methods

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        // A cancelled touch releases its key the same way a lift does, so the key's texture and
        // the pointer slot are not left pressed.
        return touchUp(screenX, screenY, pointer, button);
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    protected void processSystem() {
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }
}
