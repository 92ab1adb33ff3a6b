/*
 * Runs the upper half of a two-keyboard piano screen. After the scene loads, it looks up each
 * upper key entity by id and caches its bounds, its transform, its starting x and the normal and
 * pressed textures. It then handles only touches that land above the world's vertical midpoint. A
 * touch down hit-tests the keys, plays a sound, records the key for that pointer in pressedKeys
 * and swaps in the pressed texture; dragging moves the press to another key, and release restores
 * the texture by pointer. Zoom and scroll both rewrite every key's x from the cached starting
 * positions, so afterSceneInit must run before any touch, zoom or scroll call.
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

public class UpperSpriteSystem extends BaseSystem implements AfterSceneInit, InputProcessor {

    /**
     * Zoom moves in steps of ZOOM_FACTOR between these limits, which gives 21 possible levels from
     * 0.5 to 1.5.
     */
    private static final float MAX_ZOOM_LEVEL = 1.5f;
    private static final float MIN_ZOOM_LEVEL = 0.5f;
    ComponentMapper<Bounds> boundsCm;
    ComponentMapper<Transform> transformCm;

    ComponentMapper<VisSprite> spriteCm;

    ComponentMapper<ProtoVisSprite> spriteComponentMapper;
    VisIDManager idManager;

    SoundSystem soundSystem;

    ComponentMapper<VisParticle> visParticleCm;


    CameraManager cameraManager;
    CameraSystem cameraSystem;
    private final float ZOOM_FACTOR = 0.05f;
    /**
     * Indexed by pointer id, so only pointers 0 to 9 fit; a slot is null when that pointer holds
     * no upper key.
     */
    private Key[] pressedKeys = new Key[10];

    /**
     * 52 white key names from a0 to c8; prefixing "upper-" gives each entity id, for example
     * "upper-c4".
     */
    private String[] whiteKeys = new String[]{"a0", "b0", "c1", "d1", "e1", "f1", "g1", "a1", "b1", "c2", "d2", "e2", "f2", "g2", "a2", "b2", "c3", "d3", "e3", "f3", "g3", "a3", "b3", "c4", "d4", "e4", "f4", "g4", "a4", "b4", "c5", "d5", "e5", "f5", "g5", "a5", "b5", "c6", "d6", "e6", "f6", "g6", "a6", "b6", "c7", "d7", "e7", "f7", "g7", "a7", "b7", "c8"};
    /**
     * 36 black key names; the trailing "#" is what the touch effects use to tell black keys from
     * white.
     */
    private String[] blackKeys = new String[]{"a0#", "c1#", "d1#", "f1#", "g1#", "a1#", "c2#", "d2#", "f2#", "g2#", "a2#", "c3#", "d3#", "f3#", "g3#", "a3#", "c4#", "d4#", "f4#", "g4#", "a4#", "c5#", "d5#", "f5#", "g5#", "a5#", "c6#", "d6#", "f6#", "g6#", "a6#", "c7#", "d7#", "f7#", "g7#", "a7#"};


    /**
     * Keyed by full entity id; cachePressedKeys also adds the pressed-template entities under
     * their own ids.
     */
    private HashMap<String, Entity> whiteKeyEntityMap = null;
    private HashMap<String, Entity> blackKeyEntityMap = null;
    private HashMap<String, Bounds> whiteKeyBoundsMap = null;
    private HashMap<String, Bounds> blackKeyBoundsMap = null;


    /**
     * Parallel to keysTransformCmArray: 88 entries, white keys at indices 0 to 51 and black keys
     * at 52 to 87. Each holds the x a key had before the first scroll was applied.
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
     * Fraction of the scrollable width to shift by; afterSceneInit applies this starting value.
     */
    private float currentScrollPercent = 0.5180875f;
    private DualScreen dualScreen;

    public UpperSpriteSystem(DualScreen dualScreen) {
        this.dualScreen = dualScreen;
    }

    public Key[] getPressedKeys() {
        return pressedKeys;
    }

    @Override
    protected void processSystem() {

    }

    @Override
    public void afterSceneInit() {
        // Order matters: the maps must exist before cachePressedKeys adds to them and reads a0#,
        // a0 and b0, and the starting positions must be cached before the first scroll moves the
        // keys.
        cacheWhiteKeysData();
        cacheBlackKeysData();
        cacheUpperKeysOriginalData();
        cachePressedKeys();

        scrollUpperPianoKeyboard(currentScrollPercent);
    }

    private void cacheWhiteKeysData() {
        whiteKeyEntityMap = new HashMap<>();
        whiteKeyBoundsMap = new HashMap<>();

        for (int i = 0; i < whiteKeys.length; i++) {
            String keyName = "upper-" + whiteKeys[i];
            Entity upperWhiteKey = idManager.get(keyName);
            whiteKeyEntityMap.put(keyName, upperWhiteKey);
            whiteKeyBoundsMap.put(keyName, boundsCm.get(upperWhiteKey));
        }
    }

    private void cacheBlackKeysData() {
        blackKeyEntityMap = new HashMap<>();
        blackKeyBoundsMap = new HashMap<>();

        for (int i = 0; i < blackKeys.length; i++) {
            String keyName = "upper-" + blackKeys[i];
            Entity upperBlackKey = idManager.get(keyName);
            blackKeyEntityMap.put(keyName, upperBlackKey);
            blackKeyBoundsMap.put(keyName, boundsCm.get(upperBlackKey));
        }
    }

    private void cacheUpperKeysOriginalData() {
        keysOriginalPositionArray = new float[whiteKeys.length + blackKeys.length];
        keysTransformCmArray = new Transform[whiteKeys.length + blackKeys.length];

        // k runs on across both loops, so the black keys follow directly after the white ones.
        int k = 0;
        for (int i = 0; i < whiteKeys.length; i++) {
            keysTransformCmArray[k] = transformCm.get(idManager.get("upper-" + whiteKeys[i]));
            keysOriginalPositionArray[k] = keysTransformCmArray[k].getX();
            k++;
        }
        for (int i = 0; i < blackKeys.length; i++) {
            keysTransformCmArray[k] = transformCm.get(idManager.get("upper-" + blackKeys[i]));
            keysOriginalPositionArray[k] = keysTransformCmArray[k].getX();
            k++;
        }
    }

    private void cachePressedKeys() {
        Entity entity = idManager.get("blackPressed");
        blackKeyEntityMap.put("blackPressed", entity);
        blackKeyBoundsMap.put("blackPressed", boundsCm.get(entity));

        entity = idManager.get("whitePressed");
        whiteKeyEntityMap.put("whitePressed", entity);
        whiteKeyBoundsMap.put("whitePressed", boundsCm.get(entity));

        entity = idManager.get("whiteNoShadowPressed");
        whiteKeyEntityMap.put("whiteNoShadowPressed", entity);
        whiteKeyBoundsMap.put("whiteNoShadowPressed", boundsCm.get(entity));

        // These regions are read during scene setup, before any press, so a0#, a0 and b0 still
        // show their unpressed textures and serve as the templates for black, white and shadowless
        // white keys.
        textureRegionBlackKey = spriteCm.get(blackKeyEntityMap.get("upper-a0#")).getRegion();
        textureRegionBlackKeyPressed = spriteCm.get(blackKeyEntityMap.get("blackPressed")).getRegion();
        textureRegionWhiteKey = spriteCm.get(whiteKeyEntityMap.get("upper-a0")).getRegion();
        textureRegionWhiteKeyPressed = spriteCm.get(whiteKeyEntityMap.get("whitePressed")).getRegion();
        textureRegionWhiteKeyNoShadow = spriteCm.get(idManager.get("upper-b0")).getRegion();
        textureRegionWhiteKeyNoShadowPressed = spriteCm.get(idManager.get("whiteNoShadowPressed")).getRegion();

    }

    /**
     * The y value is in world units after unproject; a point exactly at half the height counts as
     * the lower keyboard.
     */
    private boolean isUpperKeyboard(Vector3 touchPoint) {
        if (touchPoint.y > (dualScreen.getWorldHeight() / 2f)) {
            return true;
        }
        return false;
    }

    /**
     * Black keys are tested first, so a point inside both a black key's bounds and a white key's
     * bounds resolves to the black key. Invisible keys are skipped, the template entries are never
     * tested, and the method returns null when nothing is hit.
     */
    private String getTouchedSpriteId(Vector3 touchPoint) {
        for (int i = 0; i < blackKeys.length; i++) {
            String keyName = "upper-" + blackKeys[i];
            Entity key = blackKeyEntityMap.get(keyName);
            if (key.getComponent(Invisible.class) != null)
                continue;
            Bounds bounds = blackKeyBoundsMap.get(keyName);
            if (bounds.contains(touchPoint.x, touchPoint.y))
                return keyName;
        }
        for (int i = 0; i < whiteKeys.length; i++) {
            String keyName = "upper-" + whiteKeys[i];
            Entity key = whiteKeyEntityMap.get(keyName);
            if (key.getComponent(Invisible.class) != null)
                continue;
            Bounds bounds = whiteKeyBoundsMap.get(keyName);
            if (bounds.contains(touchPoint.x, touchPoint.y))
                return keyName;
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

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {

        CS.debug("upper keyboard");
        Vector3 touchPoint = new Vector3().set(screenX, screenY, 0);
        // unproject converts screen pixels into world coordinates through the current camera, so
        // the hit test matches zoom and scroll.
        touchPoint = cameraManager.getCamera().unproject(touchPoint);

        if(!isUpperKeyboard(touchPoint)){
            return false;
        }
        String spriteId = getTouchedSpriteId(touchPoint);
        if (spriteId != null) {
            // The sound id drops the prefix, so a touch on "upper-c4#" plays "soundc4#".
            soundSystem.playOneShot("sound" + spriteId.replace("upper-", ""));
            pressedKeys[pointer] = new Key(spriteId, true);
            upperTouchDownEffect(spriteId);
            return true;
        }
        return false;
    }

    public void upperTouchDownEffect(String keyName) {
        CS.debug("TouchDown: " + keyName);
        // Picks the pressed texture by key kind; upperTouchUpEffect mirrors these branches with
        // the unpressed textures.
        if (keyName.contains("#")) {
            Entity key = blackKeyEntityMap.get(keyName);
            VisSprite keyVisSprite = spriteCm.get(key);
            keyVisSprite.setRegion(textureRegionBlackKeyPressed);
        } else {
            // b, e and the top c8 keys have no black key to their right, so they use the shadowless texture
            if (keyName.startsWith("upper-b") || keyName.startsWith("upper-e") || keyName.equals("upper-c8")) {
                Entity key = whiteKeyEntityMap.get(keyName);
                VisSprite keyVisSprite = spriteCm.get(key);
                keyVisSprite.setRegion(textureRegionWhiteKeyNoShadowPressed);
            } else {
                Entity key = whiteKeyEntityMap.get(keyName);
                VisSprite keyVisSprite = spriteCm.get(key);
                keyVisSprite.setRegion(textureRegionWhiteKeyPressed);
            }
        }
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        Vector3 touchPoint = new Vector3().set(screenX, screenY, 0);
        touchPoint = cameraManager.getCamera().unproject(touchPoint);
        // This returns false only when the release is in the lower half and the pointer holds no
        // key; a lower-half release of an upper key still goes on.
        if(!isUpperKeyboard(touchPoint) && pressedKeys[pointer] == null){
            return false;
        }
        // Release is tracked by pointer, not by position, so a finger lifted away from its key
        // still restores that key, in the lower half too.
        Key key = pressedKeys[pointer];
        if(key!=null){
            if(key.isPressed){
                upperTouchUpEffect(key.keyName);
            }
            // Clearing the slot frees the pointer for its next press and keeps a later drag from
            // acting on a released key.
            pressedKeys[pointer]=null;
            return true;
        }

        return false;
    }

    public void upperTouchUpEffect(String keyName) {
        CS.debug("TouchUp: " + keyName);
        if (keyName.contains("#")) {
            Entity key = blackKeyEntityMap.get(keyName);
            VisSprite keyVisSprite = spriteCm.get(key);
            keyVisSprite.setRegion(textureRegionBlackKey);
        } else {
            if (keyName.startsWith("upper-b") || keyName.startsWith("upper-e") || keyName.equals("upper-c8")) {
                Entity key = whiteKeyEntityMap.get(keyName);
                VisSprite keyVisSprite = spriteCm.get(key);
                keyVisSprite.setRegion(textureRegionWhiteKeyNoShadow);
            } else {
                Entity key = whiteKeyEntityMap.get(keyName);
                VisSprite keyVisSprite = spriteCm.get(key);
                keyVisSprite.setRegion(textureRegionWhiteKey);
            }
        }
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {

        Vector3 touchPoint = new Vector3().set(screenX, screenY, 0);
        touchPoint = cameraManager.getCamera().unproject(touchPoint);
        // Drags into the lower half are ignored, so the key keeps its pressed state until the
        // pointer is lifted.
        if(!isUpperKeyboard(touchPoint)){
            return false;
        }
        String spriteId = getTouchedSpriteId(touchPoint);
        if(spriteId!=null){
            Key key = pressedKeys[pointer];
            // A drag that began off every key has no entry here, so sliding onto a key later does
            // not press it.
            if(key!=null){
                // The press moves only when the finger crosses onto a different key. For example,
                // a drag from upper-c4 to upper-c4# plays "soundc4#", restores c4 to its unpressed
                // texture and presses c4#.
                if(!key.keyName.equals(spriteId)){

                    soundSystem.playOneShot("sound" + spriteId.replace("lower-", "").replace("upper-", ""));
                    Key oldKey = pressedKeys[pointer];
                    pressedKeys[pointer] = new Key(spriteId, true);
                    upperTouchUpEffect(oldKey.keyName);
                    upperTouchDownEffect(spriteId);

                }
            }
        }
        // The drag is reported as unhandled even when a key changed.
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        // Handling a cancel as a release restores the pressed texture and frees the pointer slot.
        return touchUp(screenX, screenY, pointer, button);
    }


    public void upperZoomIn() {
        // At the limit, the zoom level stays as it is and only a toast is shown.
        if (currentZoomLevel >= MAX_ZOOM_LEVEL) {
            dualScreen.showToast("Max Zoom In");
            return;
        }
        currentZoomLevel = getNewUpperZoomLevel(true);
        dualScreen.showToast("Zoom  " + currentZoomLevel + "X");

        applyUpperZoom();


    }

    public void upperZoomOut() {
        if (currentZoomLevel <= MIN_ZOOM_LEVEL) {
            dualScreen.showToast("Min Zoom In");
            return;
        }
        currentZoomLevel = getNewUpperZoomLevel(false);
        dualScreen.showToast("Zoom  " + currentZoomLevel + "X");
        applyUpperZoom();
    }

    private float getNewUpperZoomLevel(boolean zoomIn) {
        // Rounding to hundredths keeps repeated 0.05 steps from drifting in float, so the limit
        // checks and the toast text stay exact. For example, 1.45 + 0.05 rounds to 1.5, and the
        // next zoom-in call stops at MAX_ZOOM_LEVEL.
        return ((float) Math.round((currentZoomLevel + (zoomIn ? ZOOM_FACTOR : -ZOOM_FACTOR)) * 100)) / 100;
    }

    private void applyUpperZoom() {
        for (int i = 0; i < keysTransformCmArray.length; i++) {
            Transform transform = keysTransformCmArray[i];
            // Working from the starting x rather than the current x keeps zoom from compounding;
            // only the width is scaled, and the height stays at 1.
            transform.setX(keysOriginalPositionArray[i] * currentZoomLevel);
            transform.setScale(currentZoomLevel, 1);
        }
        // Zoom changes the scrollable width, so the scroll is reapplied, and it overwrites the x
        // values set just above.
        scrollUpperPianoKeyboard(currentScrollPercent);
    }

    public void scrollUpperPianoKeyboard(float scrollPercent) {
        currentScrollPercent = scrollPercent;
        // The scrollable width is the zoomed world width minus the visible width. For example,
        // with a world width of 800, zoom 1.5 and a viewport of 800, it is 400, and a scroll of
        // 0.5 shifts every key left by 200. Below zoom 1 this width can be negative, which moves
        // the keys right instead.
        float zoomedStageWidth = (dualScreen.getWorldWidth() * currentZoomLevel);
        float pianoWidthWithZoom = zoomedStageWidth - cameraManager.getCamera().viewportWidth;

        float scrollMovingWidth = pianoWidthWithZoom * scrollPercent;
        for (int i = 0; i < keysTransformCmArray.length; i++) {
            Transform transform = keysTransformCmArray[i];
            // Positions come from the cached starting x, so each scroll call sets an absolute
            // offset rather than adding to the last one.
            transform.setX(keysOriginalPositionArray[i] * currentZoomLevel - (scrollMovingWidth));
        }
    }
}
