/*
 * Drives the lower half of a two-keyboard piano scene: it turns touches below the world's vertical
 * midpoint into key presses, plays a one-shot sound per key, and swaps the key sprite between
 * normal and pressed texture regions. Once the scene is ready, afterSceneInit caches the key
 * entities, bounds, transforms, original X positions and texture regions; every later method reads
 * those caches. The held key for each touch pointer is kept in pressedKeys, so touchDown,
 * touchDragged and touchUp cooperate through it. Zoom and scroll never accumulate: both recompute
 * every key's X from the cached original positions, current zoom level and scroll percent.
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

public class LowerSpriteSystem extends BaseSystem implements InputProcessor, AfterSceneInit {
    /**
     * Zoom stays between MIN_ZOOM_LEVEL and MAX_ZOOM_LEVEL and moves in ZOOM_FACTOR steps.
     */
    private static final float MAX_ZOOM_LEVEL = 1.5f;
    private static final float MIN_ZOOM_LEVEL = 0.5f;
    private final float ZOOM_FACTOR = 0.05f;
    /**
     * Indexed by touch pointer, so pointer numbers must be below 10; a null slot means that
     * pointer holds no key.
     */
    private Key[] pressedKeys = new Key[10];
    /**
     * Scene ids are these names prefixed with "lower-", and sound ids are "sound" plus the name.
     */
    private String[] whiteKeys = new String[]{
            "a0",
            "b0",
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
     * Contains no b or e sharps, which is why b and e white keys get the no-shadow texture in the
     * touch effects.
     */
    private String[] blackKeys = new String[]{
            "a0#",
            "c1#", "d1#", "f1#", "g1#", "a1#",
            "c2#", "d2#", "f2#", "g2#", "a2#",
            "c3#", "d3#", "f3#", "g3#", "a3#",
            "c4#", "d4#", "f4#", "g4#", "a4#",
            "c5#", "d5#", "f5#", "g5#", "a5#",
            "c6#", "d6#", "f6#", "g6#", "a6#",
            "c7#", "d7#", "f7#", "g7#", "a7#"};
    /**
     * None of these are assigned here; they must be filled in by the Artemis world before
     * afterSceneInit runs.
     */
    CameraManager cameraManager;
    SoundSystem soundSystem;
    VisIDManager idManager;
    ComponentMapper<Transform> transformCm;
    ComponentMapper<Bounds> boundsCm;
    ComponentMapper<VisSprite> spriteCm;
    ComponentMapper<VisParticle> visParticleCm;
    CameraSystem cameraSystem;
    ComponentMapper<ProtoVisSprite> spriteComponentMapper;
    private TwinScreen twinScreen;
    private HashMap<String, Entity> blackKeyEntityMap = null;
    private HashMap<String, Entity> whiteKeyEntityMap = null;
    private HashMap<String, Bounds> whiteKeyBoundsMap = null;
    private HashMap<String, Bounds> blackKeyBoundsMap = null;
    /**
     * X positions read once at scene init, stored white keys first and then black keys, in the
     * same order as keysTransformCmArray.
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
     * Fraction of the scrollable width, applied at startup and re-applied after every zoom change.
     */
    private float currentScrollPercent = 0.5180875f;

    public LowerSpriteSystem(TwinScreen twinScreen) {
        super();
        this.twinScreen = twinScreen;
    }

    public Key[] getPressedKeys() {
        return pressedKeys;
    }

    /**
     * Nothing is done per frame; all work happens in the input callbacks and the zoom/scroll
     * methods.
     */
    @Override
    protected void processSystem() {
    }

    @Override
    public void afterSceneInit() {
        // cachePressedKeys adds entries to the maps built by the first two calls, and scrolling
        // needs the transform array, so this order must be kept.
        cacheWhiteKeysData();
        cacheBlackKeysData();
        cacheLowerKeysOriginalData();
        cachePressedKeys();
        scrollLowerPianoKeyboard(currentScrollPercent);
    }

    private void cacheWhiteKeysData() {
        whiteKeyEntityMap = new HashMap<>();
        whiteKeyBoundsMap = new HashMap<>();

        for (int i = 0; i < whiteKeys.length; i++) {
            String key = "lower-" + whiteKeys[i];
            // Assumes every listed key exists in the scene with a Bounds component; a missing id
            // leaves a null that later lookups would dereference.
            Entity entity = idManager.get(key);
            whiteKeyEntityMap.put(key, entity);
            whiteKeyBoundsMap.put(key, boundsCm.get(entity));
        }
    }

    private void cacheBlackKeysData() {
        blackKeyEntityMap = new HashMap<>();
        blackKeyBoundsMap = new HashMap<>();

        for (int i = 0; i < blackKeys.length; i++) {
            String key = "lower-" + blackKeys[i];
            Entity entity = idManager.get(key);
            blackKeyEntityMap.put(key, entity);
            blackKeyBoundsMap.put(key, boundsCm.get(entity));
        }
    }

    private void cacheLowerKeysOriginalData() {
        keysOriginalPositionArray = new float[whiteKeys.length + blackKeys.length];
        keysTransformCmArray = new Transform[whiteKeys.length + blackKeys.length];
        int whiteIndex = 0;
        int blackIndex = 0;
        int unifiedIndex = 0;

        // White keys are stored first, followed by the black keys
        for (whiteIndex = 0; whiteIndex < whiteKeys.length; whiteIndex++, unifiedIndex++) {
            keysTransformCmArray[unifiedIndex] = transformCm.get(idManager.get("lower-" + whiteKeys[whiteIndex]));
            keysOriginalPositionArray[unifiedIndex] = keysTransformCmArray[unifiedIndex].getX();

        }

        for (blackIndex = 0; blackIndex < blackKeys.length; blackIndex++, unifiedIndex++) {
            keysTransformCmArray[unifiedIndex] = transformCm.get(idManager.get("lower-" + blackKeys[blackIndex]));
            keysOriginalPositionArray[unifiedIndex] = keysTransformCmArray[unifiedIndex].getX();
        }
    }

    /**
     * The extra "blackPressed"/"whitePressed" entries are never hit-tested, because
     * getTouchedSpriteId walks the key name arrays rather than the maps.
     */
    private void cachePressedKeys() {
        // Store Black Key for touch down impact
        Entity blackKeyEntity = idManager.get("blackPressed");
        blackKeyEntityMap.put("blackPressed", blackKeyEntity);
        blackKeyBoundsMap.put("blackPressed", boundsCm.get(blackKeyEntity));

        // Store White Key for touch down impact
        Entity whiteKeyEntity = idManager.get("whitePressed");
        whiteKeyEntityMap.put("whitePressed", whiteKeyEntity);
        whiteKeyBoundsMap.put("whitePressed", boundsCm.get(whiteKeyEntity));


        // Store White Key without shadow for touch down impact
        Entity whiteNoShadowKeyEntity = idManager.get("whiteNoShadowPressed");
        whiteKeyEntityMap.put("whiteNoShadowPressed", whiteNoShadowKeyEntity);
        whiteKeyBoundsMap.put("whiteNoShadowPressed", boundsCm.get(whiteNoShadowKeyEntity));

        // The normal-state textures are borrowed from a0#, a0 and b0, so touch-up restores a key
        // to one of just these three looks.
        textureRegionBlackKey = spriteCm.get(blackKeyEntityMap.get("lower-a0#")).getRegion();
        textureRegionBlackKeyPressed = spriteCm.get(blackKeyEntityMap.get("blackPressed")).getRegion();

        textureRegionWhiteKey = spriteCm.get(whiteKeyEntityMap.get("lower-a0")).getRegion();
        textureRegionWhiteKeyPressed = spriteCm.get(whiteKeyEntityMap.get("whitePressed")).getRegion();


        textureRegionWhiteKeyNoShadow = spriteCm.get(idManager.get("lower-b0")).getRegion();
        textureRegionWhiteKeyNoShadowPressed = spriteCm.get(idManager.get("whiteNoShadowPressed")).getRegion();

    }

    private boolean isLowerKeyboard(Vector3 touchPoint) {
        CS.debug("Touch Y: " + touchPoint.y + " halfHeight: " + (twinScreen.getWorldHeight() / 2));
        // A point exactly on the midpoint counts as outside the lower keyboard.
        if (touchPoint.y < (twinScreen.getWorldHeight() / 2)) {
            return true;
        } else {
            return false;
        }
    }

    private String getTouchedSpriteId(Vector3 touchPoint) {
        CS.debug("Checking lower");

        // Check black pieces first in order to avoid overlapping of black and white keys
        for (int i = 0; i < blackKeys.length; i++) {
            String id = "lower-" + blackKeys[i];
            // Keys carrying an Invisible component cannot be touched.
            if (blackKeyEntityMap.get(id).getComponent(Invisible.class) != null) {
                continue;
            }
            if (blackKeyBoundsMap.get(id).contains(touchPoint.x, touchPoint.y)) {
                return id;
            }
        }

        for (int i = 0; i < whiteKeys.length; i++) {
            String id = "lower-" + whiteKeys[i];
            if (whiteKeyEntityMap.get(id).getComponent(Invisible.class) != null) {
                continue;
            }
            if (whiteKeyBoundsMap.get(id).contains(touchPoint.x, touchPoint.y)) {
                return id;
            }
        }
        // Returned when the touch lands in the lower half but between or outside all visible keys.
        return null;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        CS.debug("lower keyboard");
        Vector3 screenCoord = new Vector3().set(screenX, screenY, 0);
        // unproject writes into screenCoord and returns it, giving world coordinates under the
        // scene camera.
        Vector3 worldCoord = cameraManager.getCamera().unproject(screenCoord);

        // Check if the lower piano has been touched. Otherwise, no need to check any keys inside it
        if (!isLowerKeyboard(worldCoord)) {
            return false;
        }
        // Get the touched sprite id from the piano keys
        String id = getTouchedSpriteId(worldCoord);

        if (id != null) {
            soundSystem.playOneShot("sound" + id.replace("lower-", ""));
            // Overwrites whatever this pointer held before, without restoring that key's texture.
            pressedKeys[pointer] = new Key(id, true);
            lowerTouchDownEffect(id);
            return true;
        }
        return false;
    }

    public void lowerTouchDownEffect(String key) {
        if (key.contains("#")) {
            Entity entity = blackKeyEntityMap.get(key);
            spriteCm.get(entity).setRegion(textureRegionBlackKeyPressed);
        } else if (key.startsWith("lower-b") || key.startsWith("lower-e") || key.equals("lower-c8")) {
            Entity entity = whiteKeyEntityMap.get(key);
            spriteCm.get(entity).setRegion(textureRegionWhiteKeyNoShadowPressed);
        } else {
            Entity entity = whiteKeyEntityMap.get(key);
            spriteCm.get(entity).setRegion(textureRegionWhiteKeyPressed);
        }
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        Vector3 screenCoord = new Vector3().set(screenX, screenY, 0);
        Vector3 touchPoint = cameraManager.getCamera().unproject(screenCoord);
        // A pointer that is holding a key is always released, even if it lifts off above the
        // midpoint.
        if (!isLowerKeyboard(touchPoint) && pressedKeys[pointer] == null) {
            return false;
        }
        Key key = pressedKeys[pointer];
        if (key != null) {
            if (key.isPressed) {
                lowerTouchUpEffect(key.keyName);
            }
            // Clearing the slot lets the same pointer number start a fresh press later.
            pressedKeys[pointer] = null;
            return true;
        }
        return false;
    }

    /**
     * Mirror of lowerTouchDownEffect: the same three branches restore the matching unpressed
     * region.
     */
    public void lowerTouchUpEffect(String key) {
        if (key.contains("#")) {
            Entity entity = blackKeyEntityMap.get(key);
            spriteCm.get(entity).setRegion(textureRegionBlackKey);
        } else if (key.startsWith("lower-b") || key.startsWith("lower-e") || key.equals("lower-c8")) {
            Entity entity = whiteKeyEntityMap.get(key);
            spriteCm.get(entity).setRegion(textureRegionWhiteKeyNoShadow);
        } else {
            Entity entity = whiteKeyEntityMap.get(key);
            spriteCm.get(entity).setRegion(textureRegionWhiteKey);
        }
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        Vector3 screenCoord = new Vector3().set(screenX, screenY, 0);
        Vector3 worldCoord = cameraManager.getCamera().unproject(screenCoord);

        // Check if the lower piano has been touched. Otherwise, no need to check any keys inside it
        if (!isLowerKeyboard(worldCoord)) {
            // Dragging above the midpoint keeps the current key pressed, since nothing is released
            // here.
            return false;
        }
        // Get the touched sprite id from the piano keys
        String id = getTouchedSpriteId(worldCoord);

        if (id != null) {
            Key key = pressedKeys[pointer];
            // Only a move onto a different key changes anything; sliding onto a gap or an
            // invisible key keeps the previous key held, and a drag from a pointer that holds
            // nothing presses nothing.
            if (key != null && !key.keyName.equals(id)) {
                // Play Sound
                soundSystem.playOneShot("sound" + id.replace("lower-", "").replace("upper-", ""));

                // Set Previous Key Up
                Key previousKey = pressedKeys[pointer];
                // The old Key is saved in previousKey first so its texture can still be restored
                // after the slot is replaced.
                pressedKeys[pointer] = new Key(id, true);
                // Press touched keys
                lowerTouchUpEffect(previousKey.keyName);
                lowerTouchDownEffect(id);
            }

        }
        // Always reports the drag as unhandled, even after switching keys.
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

    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        // A cancelled touch is handled exactly like a lift, so no key stays visually pressed.
        return touchUp(screenX, screenY, pointer, button);
    }

    public void lowerZoomIn() {
        if (currentZoomLevel >= MAX_ZOOM_LEVEL) {
            twinScreen.showToast("Max Zoom In");
        } else {
            // The bound is checked before stepping, so with 0.05 steps the level stops exactly at
            // 1.5 or 0.5.
            currentZoomLevel = getNewLowerZoomLevel(true);
            twinScreen.showToast("Zoom  " + currentZoomLevel + "X");
            applyLowerZoom();
        }
    }


    public void lowerZoomOut() {
        if (currentZoomLevel <= MIN_ZOOM_LEVEL) {
            twinScreen.showToast("Min Zoom In");
        } else {
            currentZoomLevel = getNewLowerZoomLevel(false);
            twinScreen.showToast("Zoom  " + currentZoomLevel + "X");
            applyLowerZoom();
        }
    }

    private float getNewLowerZoomLevel(boolean isIncrease) {
        float newZoom = currentZoomLevel;
        if (isIncrease) {
            newZoom += ZOOM_FACTOR;
        } else {
            newZoom -= ZOOM_FACTOR;
        }
        // Rounds to two decimals so repeated float steps don't drift; for example, 1.0 + 0.05
        // gives 1.05 rather than 1.0500001.
        return Math.round(newZoom * 100f) / 100f;
    }


    /**
     * Each key's X is scaled from its original position and its width scaled horizontally, so key
     * spacing and key width grow together.
     */
    private void applyLowerZoom() {
        for (int i = 0; i < keysTransformCmArray.length; i++) {
            Transform transform = keysTransformCmArray[i];
            transform.setX(keysOriginalPositionArray[i] * currentZoomLevel);
            transform.setScale(currentZoomLevel, 1);

        }
        // Re-applies the stored scroll percent, because the scrollable width changes with zoom and
        // the scaled X values above have no offset yet.
        scrollLowerPianoKeyboard(currentScrollPercent);
    }

    public void scrollLowerPianoKeyboard(float scrollPercent) {
        currentScrollPercent = scrollPercent;
        // Extra width beyond the viewport; for example, world width 1000, zoom 1.5 and viewport
        // 800 give 1500 - 800 = 700 scrollable units.
        float pixelsToScroll = (twinScreen.getWorldWidth() * currentZoomLevel) - cameraManager.getCamera().viewportWidth;
        // With 700 scrollable units and a percent of 0.5, every key shifts 350 units left; 0 shows
        // the left edge and 1 the right edge.
        float targetXPosition = pixelsToScroll * currentScrollPercent;
        for (int i = 0; i < keysTransformCmArray.length; i++) {
            Transform transform = keysTransformCmArray[i];
            // Uses the cached original X times zoom, so calling this repeatedly with any percent
            // gives the same result as calling it once.
            transform.setX((keysOriginalPositionArray[i] * currentZoomLevel) - targetXPosition);
        }
    }
}
