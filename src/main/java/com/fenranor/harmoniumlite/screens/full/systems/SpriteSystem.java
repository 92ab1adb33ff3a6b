/*
 * Turns touch input into piano key presses for a keyboard scene and handles zooming and scrolling
 * the keyboard horizontally. After the scene loads, afterSceneInit looks up each key entity by its
 * id and caches its bounds, transform, original x and the sprite regions used for the pressed and
 * released looks. Touch handlers map the unprojected point to a key id, swap that key's sprite
 * region and start or stop the sound named "sound" plus the id. Per-pointer state lives in
 * pressedKeys, indexed by pointer. Zoom and scroll rebuild every key's x from the cached
 * originals, so afterSceneInit must run before any input, zoom or scroll call.
 */
package com.fenranor.harmoniumlite.screens.full.systems;

import com.artemis.BaseSystem;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Timer;
import com.fenranor.harmoniumlite.components.Bounds;
import com.fenranor.harmoniumlite.screens.common.beans.Key;
import com.fenranor.harmoniumlite.screens.common.systems.CameraSystem;
import com.fenranor.harmoniumlite.screens.common.systems.CullingSystem;
import com.fenranor.harmoniumlite.screens.common.systems.SoundSystem;
import com.fenranor.harmoniumlite.screens.full.FullScreen;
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

public class SpriteSystem extends BaseSystem implements AfterSceneInit, InputProcessor {

    /**
     * The zoom limits are checked before each step. Starting at 1.0 with steps of 0.05 rounded to
     * hundredths, ten zoom-ins land exactly on 1.5 and ten zoom-outs land exactly on 0.5.
     */
    private static final float MIN_ZOOM_LEVEL = 0.5f;
    private static final float MAX_ZOOM_LEVEL = 1.5f;

    ComponentMapper<Bounds> boundsCm;
    CameraSystem cameraSystem;
    CameraManager cameraManager;
    VisIDManager idManager;
    SoundSystem soundSystem;
    CullingSystem cullingSystem;
    ComponentMapper<VisSprite> spriteCm;
    ComponentMapper<VisParticle> visParticleCm;
    ComponentMapper<ProtoVisSprite> spriteComponentMapper;
    ComponentMapper<Transform> transformCm;

    /**
     * The amount added or subtracted on each zoom call. getNewZoomLevel rounds the result to two
     * decimals.
     */
    private final float ZOOM_FACTOR = 0.05f;
    /**
     * Slots are indexed directly by the touch pointer, so only pointers 0 to 9 fit. A null slot
     * means that pointer holds no key.
     */
    private Key pressedKeys[] = new Key[10]; 

    /**
     * These are both the entity ids in the scene and the suffixes of the sound names. The order
     * also fixes the first 23 slots of the all-keys arrays.
     */
    private String[] whiteKeys = new String[]{"c3", "d3", "e3", "f3", "g3", "a3", "b3",  
                                              "c4", "d4", "e4", "f4", "g4", "a4", "b4", 
                                              "c5", "d5", "e5", "f5", "g5", "a5", "b5",  
                                              "c6", "d6"};

    /**
     * Every black id contains "#", which the effect methods use to tell black keys from white
     * ones. These 16 keys take slots 23 to 38 of the all-keys arrays.
     */
    private String[] blackKeys = {"c3#", "d3#", "f3#", "g3#", "a3#",
                                  "c4#", "d4#", "f4#", "g4#", "a4#",
                                  "c5#", "d5#", "f5#", "g5#", "a5#",
                                               "c6#"};

    /**
     * Filled in afterSceneInit. Besides the playable keys, these maps also hold the pressed
     * template entities under "whitePressed", "whiteNoShadowPressed" and "blackPressed".
     */
    private HashMap<String, Entity> whiteKeyEntityMap = null;
    private HashMap<String, Entity> blackKeyEntityMap = null;

    private HashMap<String, Bounds> whiteKeyBoundsMap = null;
    private HashMap<String, Bounds> blackKeyBoundsMap = null;

    /**
     * Each key's x as loaded from the scene, in the same order as allKeysTransformCmArray. Zoom
     * and scroll always scale from these values, so repeated changes never compound.
     */
    private float[] allKeysOriginalPositionArray = null;
    private Transform[] allKeysTransformCmArray = null;

    /**
     * These regions are taken from template sprites and assigned to a key's sprite whenever that
     * key is pressed or released.
     */
    private TextureRegion textureRegionBlackKey = null;
    private TextureRegion textureRegionBlackKeyPressed = null;
    private TextureRegion textureRegionWhiteKey = null;
    private TextureRegion textureRegionWhiteKeyPressed = null;
    private TextureRegion textureRegionWhiteKeyNoShadow = null;
    private TextureRegion textureRegionWhiteKeyNoShadowPressed = null;

    /**
     * Multiplies both each key's original x and its horizontal scale.
     */
    private float currentZoomLevel = 1.0f; 
    /**
     * The fraction of the extra zoomed width to scroll past. It is remembered so that applyZoom
     * can keep the same scroll position after a zoom change.
     */
    private float currentScrollPercent = 0.5180875f;
    private FullScreen fullScreen;

    public SpriteSystem(FullScreen fullScreen) {
        this.fullScreen = fullScreen;
    }

    /**
     * Returns the live array itself, so callers see each later press and release.
     */
    public Key[] getPressedKeys() {
        return pressedKeys;
    }
    
    @Override
    protected void processSystem() {
    }

    /**
     * Order matters here: both maps must exist before cachePressedKeys adds the templates to them,
     * and the transforms must be cached before scrollPianoKeyboard moves them.
     */
    @Override
    public void afterSceneInit() {
        cacheWhiteKeysData();
        cacheBlackKeysData();
        cacheAllKeysOriginalData();
        cachePressedKeys();
        scrollPianoKeyboard(currentScrollPercent);
    }

    /**
     * Each id is resolved through idManager, and its Bounds component is stored under the same id
     * for hit-testing.
     */
    private void cacheWhiteKeysData() {
        whiteKeyEntityMap = new HashMap<String, Entity>();
        whiteKeyBoundsMap = new HashMap<String, Bounds>();
        Entity key = null;
        for (int i = 0; i < whiteKeys.length; i++) {
            key = idManager.get(whiteKeys[i]);
            whiteKeyEntityMap.put(whiteKeys[i], key);
            whiteKeyBoundsMap.put(whiteKeys[i], boundsCm.get(key));
        }
    }

    private void cacheBlackKeysData() {
        blackKeyEntityMap = new HashMap<String, Entity>();
        blackKeyBoundsMap = new HashMap<String, Bounds>();
        Entity key = null;
        for (int i = 0; i < blackKeys.length; i++) {
            key = idManager.get(blackKeys[i]);
            blackKeyEntityMap.put(blackKeys[i], key);
            blackKeyBoundsMap.put(blackKeys[i], boundsCm.get(key));
        }
    }

    /**
     * The white keys fill the first part of both arrays and the black keys follow. The x values
     * are captured before any zoom or scroll changes the transforms.
     */
    private void cacheAllKeysOriginalData() {
        allKeysOriginalPositionArray = new float[whiteKeys.length + blackKeys.length];
        allKeysTransformCmArray = new Transform[whiteKeys.length + blackKeys.length];
        int allKeysArrayIndex = 0;
        for (int i = 0; i < whiteKeys.length; i++, allKeysArrayIndex++) {
            allKeysTransformCmArray[allKeysArrayIndex] = transformCm.get(idManager.get(whiteKeys[i]));
            allKeysOriginalPositionArray[allKeysArrayIndex] = allKeysTransformCmArray[allKeysArrayIndex].getX();
        }
        for (int i = 0; i < blackKeys.length; i++, allKeysArrayIndex++) {
            allKeysTransformCmArray[allKeysArrayIndex] = transformCm.get(idManager.get(blackKeys[i]));
            allKeysOriginalPositionArray[allKeysArrayIndex] = allKeysTransformCmArray[allKeysArrayIndex].getX();
        }
    }

    /**
     * The template entities are added to the maps but not to the key id arrays, so hit-testing
     * never returns them. The unpressed regions are taken from c3#, c3 and e3.
     */
    private void cachePressedKeys() {
        Entity blackPressedKeyEntity = idManager.get("blackPressed");
        blackKeyEntityMap.put("blackPressed", blackPressedKeyEntity);
        blackKeyBoundsMap.put("blackPressed", boundsCm.get(blackPressedKeyEntity));

        Entity whitePressedKeyEntity = idManager.get("whitePressed");
        whiteKeyEntityMap.put("whitePressed", whitePressedKeyEntity);
        whiteKeyBoundsMap.put("whitePressed", boundsCm.get(whitePressedKeyEntity));

        Entity whiteNoShadowPressedKeyEntity = idManager.get("whiteNoShadowPressed");
        whiteKeyEntityMap.put("whiteNoShadowPressed", whiteNoShadowPressedKeyEntity);
        whiteKeyBoundsMap.put("whiteNoShadowPressed", boundsCm.get(whiteNoShadowPressedKeyEntity));

        // Cache the sprite References
        textureRegionBlackKey = spriteCm.get(blackKeyEntityMap.get("c3#")).getRegion();
        textureRegionBlackKeyPressed = spriteCm.get(blackKeyEntityMap.get("blackPressed")).getRegion();

        textureRegionWhiteKey = spriteCm.get(whiteKeyEntityMap.get("c3")).getRegion();

        textureRegionWhiteKeyPressed = spriteCm.get(whiteKeyEntityMap.get("whitePressed")).getRegion();

        textureRegionWhiteKeyNoShadow = spriteCm.get(idManager.get("e3")).getRegion();

        textureRegionWhiteKeyNoShadowPressed = spriteCm.get(idManager.get("whiteNoShadowPressed")).getRegion();
    }

    /**
     * Converts touchPoint in place to world coordinates. Black keys are tested first, so where a
     * black key's bounds and a white key's half-height bounds both match, the black key wins.
     * Invisible keys are skipped, and the method returns null when no key matches.
     */
    public String getTouchedSpriteId(Vector3 touchPoint) {
        cameraManager.getCamera().unproject(touchPoint);
        for (int i = 0; i < blackKeys.length; i++) {
            final String blackKeyName = blackKeys[i];
            if(blackKeyEntityMap.get(blackKeyName).getComponent(Invisible.class) != null)
            continue;
            if (blackKeyBoundsMap.get(blackKeyName).contains(touchPoint.x, touchPoint.y)) {
                return blackKeyName;
            }
        }
        for (int i = 0; i < whiteKeys.length; i++) {
            final String whiteKeyName = whiteKeys[i];
            if(whiteKeyEntityMap.get(whiteKeyName).getComponent(Invisible.class) != null)
            continue;
            if (whiteKeyBoundsMap.get(whiteKeyName).containsInHalfHeight(touchPoint.x, touchPoint.y)) {
                return whiteKeyName;
            }
        }
        return null;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // These are screen coordinates. getTouchedSpriteId unprojects them into the world.
        Vector3 touchPoint = new Vector3().set(screenX, screenY, 0);
        final String touchedSpriteId = getTouchedSpriteId(touchPoint);
        if(touchedSpriteId != null) {
            soundSystem.playOneShot("sound" + touchedSpriteId);
            // Replaces whatever key this pointer held before. That key is not released here.
            pressedKeys[pointer] = new Key(touchedSpriteId, true);
            touchDownEffect(touchedSpriteId);
            return true;
        }
        return false;
    }

    /**
     * Picks the pressed region by id. For example, "c4#" gets the black region, "e4", "b3" and
     * "d6" get the no-shadow white region, and "c4" gets the regular white region. touchUpEffect
     * uses the same split for released regions.
     */
    public void touchDownEffect(String touchedSpriteId) {
        if (touchedSpriteId.contains("#")) {
            Entity blackKey = blackKeyEntityMap.get(touchedSpriteId);
            spriteCm.get(blackKey).setRegion(textureRegionBlackKeyPressed);
        } else if (touchedSpriteId.startsWith("b") || touchedSpriteId.startsWith("e")
                || touchedSpriteId.equals("d6")) {
            Entity whiteKey = whiteKeyEntityMap.get(touchedSpriteId);
            spriteCm.get(whiteKey).setRegion(textureRegionWhiteKeyNoShadowPressed);
        } else {
            Entity whiteKey = whiteKeyEntityMap.get(touchedSpriteId);
            spriteCm.get(whiteKey).setRegion(textureRegionWhiteKeyPressed);
        }
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // If this pointer holds no key, the event is not consumed.
        Key pressedKey = pressedKeys[pointer];
        if (pressedKey != null) {
            if(pressedKey.isPressed) {
                touchUpEffect(pressedKey.keyName);
                // Stopping the sound is posted to the libGDX Timer with zero delay, so it runs on
                // a later timer pass rather than inside this handler.
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        soundSystem.stopPlayback("sound" + pressedKey.keyName);
                    }
                }, 0);
            }
            // The slot is cleared even when isPressed is false, so the pointer starts fresh next
            // time.
            pressedKeys[pointer] = null;
            return true;
        }
        return false;
    }

    public void touchUpEffect(String touchedSpriteId) {
        if (touchedSpriteId.contains("#")) {
            Entity blackKey = blackKeyEntityMap.get(touchedSpriteId);
            spriteCm.get(blackKey).setRegion(textureRegionBlackKey);
        } else if (touchedSpriteId.startsWith("b") || touchedSpriteId.startsWith("e")
                || touchedSpriteId.equals("d6")) {
            Entity whiteKey = whiteKeyEntityMap.get(touchedSpriteId);
            spriteCm.get(whiteKey).setRegion(textureRegionWhiteKeyNoShadow);
        } else {
            Entity whiteKey = whiteKeyEntityMap.get(touchedSpriteId);
            spriteCm.get(whiteKey).setRegion(textureRegionWhiteKey);
        }
    }

    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        // A cancelled touch is handled exactly like a release.
        return touchUp(screenX, screenY, pointer, button);
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        // Consider pointer 0 holding "c4" and dragging onto "d4". The c4 key is released and its
        // sound stopped, then d4 is pressed and played. Dragging within the same key does nothing.
        // Dragging off every key releases the held key and clears the slot. The event is never
        // consumed.
        Vector3 touchPoint = new Vector3().set(screenX, screenY, 0);
        final String touchedSpriteId = getTouchedSpriteId(touchPoint);
        Key pressedKey = pressedKeys[pointer];
        if(touchedSpriteId != null) {
            // Unlike touchUp, the sound is stopped immediately here rather than through the Timer.
            if(wasDifferentKeyPressed(pointer, touchedSpriteId)) {
                touchUpEffect(pressedKey.keyName);
                soundSystem.stopPlayback("sound" + pressedKey.keyName);
            }        
            if(pressedKey == null || !pressedKey.keyName.equals(touchedSpriteId)) {
                pressedKeys[pointer] = new Key(touchedSpriteId, true);
                touchDownEffect(touchedSpriteId);
                soundSystem.playOneShot("sound" + touchedSpriteId);    
            }            
        } else if(pressedKey != null) {
            touchUpEffect(pressedKey.keyName);
            soundSystem.stopPlayback("sound" + pressedKey.keyName);   
            pressedKeys[pointer] = null;        
        }
        return false;
    }

    private boolean wasDifferentKeyPressed(int pointer, String currentKeyName) {
        Key pressedKey = pressedKeys[pointer];
        return pressedKey != null && !pressedKey.keyName.equals(currentKeyName);
    }

    /**
     * At 1.45 one call moves the zoom to 1.5. The next call only shows the max toast.
     */
    public void zoomIn() {
        if(currentZoomLevel >= MAX_ZOOM_LEVEL) {
            fullScreen.showToast("Max Zoom In");
            return;
        }
        currentZoomLevel = getNewZoomLevel(true);
        fullScreen.showToast("Zoom  " + currentZoomLevel +  "X");
        applyZoom();
    }

    public void zoomOut() {
        if(currentZoomLevel <= MIN_ZOOM_LEVEL) {
            fullScreen.showToast("Min Zoom In");
            return;
        }
        currentZoomLevel = getNewZoomLevel(false);
        fullScreen.showToast("Zoom  " + currentZoomLevel + "X");
        applyZoom();
    }

    private float getNewZoomLevel(boolean increment) {
        // Rounding to hundredths removes float drift. For example, 1.0 plus 0.05 is rounded from
        // round(105.0) to 1.05, so repeated steps hit the limits exactly.
        return Math.round((currentZoomLevel + (increment ? ZOOM_FACTOR : -ZOOM_FACTOR)) * 100f) / 100f;
    }

    /**
     * Only the horizontal scale changes, and y scale stays 1. The x values set here are then
     * overwritten by scrollPianoKeyboard, which applies the same zoom minus the scroll shift.
     */
    private void applyZoom() {
        for (int i = 0; i < allKeysTransformCmArray.length; i++) {
            Transform keyTransformCm = allKeysTransformCmArray[i];
            keyTransformCm.setX(currentZoomLevel * allKeysOriginalPositionArray[i]);
            keyTransformCm.setScale(currentZoomLevel, 1);
        }
        scrollPianoKeyboard(currentScrollPercent);
    }

    /**
     * The shift is the zoomed width beyond the viewport, times the fraction. For example, with a
     * world width of 100, zoom 1.2 and a viewport width of 100, the extra width is 20, and a
     * fraction of 0.5 moves every key left by 10. At zoom 1.0 with a viewport equal to the world,
     * nothing moves. A viewport wider than the zoomed width gives a negative extra width, which
     * moves the keys right.
     */
    public void scrollPianoKeyboard(float scrollPercent) {
        currentScrollPercent = scrollPercent;
        final float totalZoomedInWidth = fullScreen.getWorldWidth() * currentZoomLevel;
        final float visibleCameraWidth = cameraManager.getCamera().viewportWidth;
        final float extraWidthScaled =  (totalZoomedInWidth - visibleCameraWidth);

        final float actualDeltaX = extraWidthScaled * scrollPercent;

        for (int i = 0; i < allKeysTransformCmArray.length; i++) {
            Transform keyTransformCm = allKeysTransformCmArray[i];
            keyTransformCm.setX((currentZoomLevel * allKeysOriginalPositionArray[i]) - actualDeltaX);
        }
    }

    /**
     * Keyboard events are not consumed, so other input processors still receive them.
     */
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
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        // Logs only the horizontal amount and leaves the event unconsumed.
        CS.debug("Scrolled: " + amountX);
        return false;
    }
}
