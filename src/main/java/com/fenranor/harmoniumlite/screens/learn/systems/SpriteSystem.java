/*
 * Runs the learn screen's on-screen keyboard. After scene init it caches the entity, bounds,
 * starting x and textures for 23 white and 16 black key entities, and then turns touches into key
 * presses. Each touch pointer has one slot in pressedKeys. touchDown, touchDragged and touchUp
 * keep that slot, the key's pressed or normal texture, and SoundSystem playback in step, and
 * ParticleSystem reads the same array. Horizontal layout is always worked out again from the
 * cached starting x values: setZoomLevel scales them, and setPianoScrollLevel moves every key left
 * by a fraction of the width that is hidden, a fraction that MenuSystem sets from its scroll head.
 */
package com.fenranor.harmoniumlite.screens.learn.systems;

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
import com.fenranor.harmoniumlite.screens.learn.LearnScreen;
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

public class SpriteSystem extends BaseSystem

        implements InputProcessor, AfterSceneInit {

    private static final float MAX_ZOOM_LEVEL = 1.5f;
    private static final float MIN_ZOOM_LEVEL = 0.5f;

    private final float ZOOM_FACTOR = 0.05f;

    /**
     * The index is the libGDX pointer number, so only pointers 0 to 9 have a slot.
     */
    private Key[] pressedKeys = new Key[10]; // pointer map for multi-touching

    /**
     * Each name is also the key's VisIDManager id, and with "sound" in front it is the name used
     * with SoundSystem.
     */
    private String[] whiteKeys = {"c3", "d3", "e3", "f3", "g3", "a3", "b3", "c4", "d4", "e4", "f4", "g4", "a4", "b4", "c5", "d5", "e5", "f5", "g5", "a5", "b5", "c6", "d6"};
    private String[] blackKeys = {"c3#", "d3#", "f3#", "g3#", "a3#", "c4#", "d4#", "f4#", "g4#", "a4#", "c5#", "d5#", "f5#", "g5#", "a5#", "c6#"};

    /**
     * Besides the real keys, cachePressedKeys adds helper entries such as "whitePressed". These
     * are not in the key arrays, so they are never hit-tested.
     */
    private HashMap<String, Entity> whiteKeyEntityMap = null;
    private HashMap<String, Entity> blackKeyEntityMap = null;

    private HashMap<String, Bounds> whiteKeyBoundsMap = null;
    private HashMap<String, Bounds> blackKeyBoundsMap = null;

    /**
     * Parallel to allKeysTransformCmArray: indexes 0 to 22 are white keys in whiteKeys order, and
     * 23 to 38 are black keys. The x values are taken from the scene before any zoom or scroll is
     * applied.
     */
    private float[] allKeysOriginalPositionArray = null;
    private Transform[] allKeysTransformCmArray = null;

    /**
     * Textures are copied from reference entities so that a key's look can be swapped without
     * loading anything. The "NoShadow" pair is for white keys that have no black key to their
     * right.
     */
    private TextureRegion textureRegionBlackKey = null;
    private TextureRegion textureRegionBlackKeyPressed = null;
    private TextureRegion textureRegionWhiteKey = null;
    private TextureRegion textureRegionWhiteKeyPressed = null;
    private TextureRegion textureRegionWhiteKeyNoShadow = null;
    private TextureRegion textureRegionWhiteKeyNoShadowPressed = null;

    private float currentZoomLevel = 1f;
    /**
     * The scroll fraction applied once in afterSceneInit and applied again by every setZoomLevel
     * call.
     */
    private float currentScrollPercent = 0.5180875f;

    private LearnScreen learnScreen;

    CameraManager cameraManager;

    CameraSystem cameraSystem;

    DropSystem dropSystem;

    SoundSystem soundSystem;

    VisIDManager idManager;


    ComponentMapper<Transform> transformCm;
    ComponentMapper<Bounds> boundsCm;

    ComponentMapper<VisParticle> visParticleCm;


    ComponentMapper<VisSprite> spriteCm;

    ComponentMapper<ProtoVisSprite> spriteComponentMapper;

    /**
     * Returns the live array and not a copy, so callers see later presses and releases.
     */
    public Key[] getPressedKeys() {
        return pressedKeys;
    }


    public SpriteSystem(LearnScreen learnScreen) {
        this.learnScreen = learnScreen;
    }

    /**
     * Also answers for the helper names such as "blackPressed", and returns null for a name in
     * neither map.
     */
    public Bounds getKeyBounds(String keyName){

        if (blackKeyEntityMap.containsKey(keyName)) {

            return blackKeyBoundsMap.get(keyName);

        } else if (whiteKeyEntityMap.containsKey(keyName)) {

            return whiteKeyBoundsMap.get(keyName);

        }

        return null;

    }

    /**
     * The order matters. Both maps must exist before cachePressedKeys adds helper entries and
     * reads "c3#" and "c3", and the starting x values must be cached before setPianoScrollLevel
     * moves the keys.
     */
    @Override
    public void afterSceneInit() {

        cacheWhiteKeysData();

        cacheBlackKeysData();

        cacheAllKeysOriginalData();

        cachePressedKeys();

        setPianoScrollLevel(currentScrollPercent);

    }

    private void cacheWhiteKeysData() {
        whiteKeyEntityMap = new HashMap<String, Entity>();
        whiteKeyBoundsMap = new HashMap<String, Bounds>();

        for (int i = 0; i < whiteKeys.length; i++) {

            String keyName = whiteKeys[i];

            Entity entity = idManager.get(keyName);

            whiteKeyEntityMap.put(keyName, entity);
            whiteKeyBoundsMap.put(keyName, boundsCm.get(entity));
        }

    }

    private void cacheBlackKeysData() {
        blackKeyEntityMap = new HashMap<String, Entity>();
        blackKeyBoundsMap = new HashMap<String, Bounds>();

        for (int i = 0; i < blackKeys.length; i++) {

            String keyName = blackKeys[i];

            Entity entity = idManager.get(keyName);

            blackKeyEntityMap.put(keyName, entity);
            blackKeyBoundsMap.put(keyName, boundsCm.get(entity));
        }

    }

    /**
     * Stores each key's Transform and its scene x once; the zoom and scroll methods rebuild
     * positions from these values, so they never build on earlier changes.
     */
    private void cacheAllKeysOriginalData() {

        allKeysOriginalPositionArray = new float[whiteKeys.length + blackKeys.length];
        allKeysTransformCmArray = new Transform[whiteKeys.length + blackKeys.length];

        int index = 0;

        for (int i = 0; i < whiteKeys.length; i++) {

            Entity entity = idManager.get(whiteKeys[i]);
            Transform transform = transformCm.get(entity);

            allKeysTransformCmArray[index] = transform;

            allKeysOriginalPositionArray[index] = transform.getX();

            index++;

        }

        for (int i = 0; i < blackKeys.length; i++) {

            Entity entity = idManager.get(blackKeys[i]);
            Transform transform = transformCm.get(entity);

            allKeysTransformCmArray[index] = transform;

            allKeysOriginalPositionArray[index] = transform.getX();

            index++;

        }

    }

    /**
     * The pressed-key entities serve only as texture sources. The white no-shadow texture is taken
     * from "e3", whose region at this point is its normal one.
     */
    private void cachePressedKeys() {

        Entity blackPressed = idManager.get("blackPressed");
        blackKeyEntityMap.put("blackPressed", blackPressed);
        blackKeyBoundsMap.put("blackPressed", boundsCm.get(blackPressed));

        Entity whitePressed = idManager.get("whitePressed");
        whiteKeyEntityMap.put("whitePressed", whitePressed);
        whiteKeyBoundsMap.put("whitePressed", boundsCm.get(whitePressed));

        Entity whiteNoShadowPressed = idManager.get("whiteNoShadowPressed");
        whiteKeyEntityMap.put("whiteNoShadowPressed", whiteNoShadowPressed);
        whiteKeyBoundsMap.put("whiteNoShadowPressed", boundsCm.get(whiteNoShadowPressed));

        textureRegionBlackKey = spriteCm.get(blackKeyEntityMap.get("c3#")).getRegion();
        textureRegionBlackKeyPressed = spriteCm.get(blackKeyEntityMap.get("blackPressed")).getRegion();
        textureRegionWhiteKey = spriteCm.get(whiteKeyEntityMap.get("c3")).getRegion();
        textureRegionWhiteKeyPressed = spriteCm.get(whiteKeyEntityMap.get("whitePressed")).getRegion();
        textureRegionWhiteKeyNoShadow = spriteCm.get(idManager.get("e3")).getRegion();
        textureRegionWhiteKeyNoShadowPressed = spriteCm.get(idManager.get("whiteNoShadowPressed")).getRegion();

    }

    /**
     * Empty because the keyboard changes only through input callbacks and explicit calls from
     * other systems.
     */
    @Override
    protected void processSystem() {

    }

    /**
     * Unprojects the argument in place. Black keys are tested first, so where a black key lies
     * over a white one the black key wins. White keys use containsInHalfHeight instead of
     * contains. The method returns null when no visible key is hit.
     */
    public String getTouchedSpriteId(Vector3 touchedCoordinates) {

        cameraManager.getCamera().unproject(touchedCoordinates);


        for (int i = 0; i < blackKeys.length; i++) {

            String id = blackKeys[i];

            Entity entity = blackKeyEntityMap.get(id);
            Bounds bounds = blackKeyBoundsMap.get(id);

            if (entity.getComponent(Invisible.class) == null) {

                if (bounds.contains(touchedCoordinates.x, touchedCoordinates.y)) {

                    CS.debug("sprite touched: " + id);

                    return id;

                }

            }
        }

        for (int i = 0; i < whiteKeys.length; i++) {

            String id = whiteKeys[i];

            Entity entity = whiteKeyEntityMap.get(id);
            Bounds bounds = whiteKeyBoundsMap.get(id);

            if (entity.getComponent(Invisible.class) == null) {

                if (bounds.containsInHalfHeight(touchedCoordinates.x, touchedCoordinates.y)) {

                    CS.debug("Get sprite id: " + id);

                    return id;

                }

            }
        }

        return null;
    }

    /**
     * Example: pointer 1 lands on "c4#", so "soundc4#" plays, the lesson is started, slot 1 holds
     * the key and its sprite switches to the pressed black texture. A touch that misses every key
     * returns false, so other processors can handle it.
     */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {

        Vector3 touchedCoordinates = new Vector3().set(screenX, screenY, 0);

        String id = getTouchedSpriteId(touchedCoordinates);

        if (id != null) {

            soundSystem.playOneShot("sound" + id);
            dropSystem.startLesson();

            pressedKeys[pointer] = new Key(id, true);

            touchDownEffect(id);

            return true;
        }

        return false;
    }

    /**
     * The texture is chosen by name. A name containing "#" is a black key. A white key starting
     * with "b" or "e", or "d6" (the last white key, with no black key after it), gets the
     * no-shadow pressed texture. Any other white key, such as "c4", gets the shadowed one.
     */
    public void touchDownEffect(String id) {

        if (id.contains("#")) {

            Entity entity = blackKeyEntityMap.get(id);

            VisSprite sprite = spriteCm.get(entity);

            sprite.setRegion(textureRegionBlackKeyPressed);

        } else if (id.startsWith("b") || id.startsWith("e") || id.equals("d6")) {

            Entity entity = whiteKeyEntityMap.get(id);

            VisSprite sprite = spriteCm.get(entity);

            sprite.setRegion(textureRegionWhiteKeyNoShadowPressed);

        } else {

            Entity entity = whiteKeyEntityMap.get(id);

            VisSprite sprite = spriteCm.get(entity);

            sprite.setRegion(textureRegionWhiteKeyPressed);

        }

    }


    /**
     * Returns true only if this pointer was holding a key. The slot is cleared even when the key
     * is not marked as pressed.
     */
    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {

        Key key = pressedKeys[pointer];

        if (key != null) {

            if (key.isPressed) {

                touchUpEffect(key.keyName);

                soundSystem.stopPlayback("sound" + key.keyName);

            }

            // reset key pressed
            pressedKeys[pointer] = null;

            return true;

        } else {

            return false;

        }

    }

    /**
     * Mirrors touchDownEffect's name rules, so a key goes back to the same texture family it left.
     */
    public void touchUpEffect(String id) {

        if (id.contains("#")) {

            Entity entity = blackKeyEntityMap.get(id);

            VisSprite sprite = spriteCm.get(entity);

            sprite.setRegion(textureRegionBlackKey);

        } else if (id.startsWith("b") || id.startsWith("e") || id.equals("d6")) {

            Entity entity = whiteKeyEntityMap.get(id);

            VisSprite sprite = spriteCm.get(entity);

            sprite.setRegion(textureRegionWhiteKeyNoShadow);

        } else {

            Entity entity = whiteKeyEntityMap.get(id);

            VisSprite sprite = spriteCm.get(entity);

            sprite.setRegion(textureRegionWhiteKey);

        }

    }

    /**
     * Lets a finger slide across keys. Example: pointer 0 holding "c4" moves onto "d4", so c4 gets
     * its normal texture back and its sound stops, then "d4" is stored, pressed and played.
     * Sliding off every key releases the held key and empties the slot. Unlike touchDown, this
     * path does not call dropSystem.startLesson.
     */
    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {

        Vector3 touchedCoordinates = new Vector3().set(screenX, screenY, 0);

        String id = getTouchedSpriteId(touchedCoordinates);

        Key pressedKey = pressedKeys[pointer];

        if (id != null) {

            // reset pressed key
            if (wasDifferentKeyPressed(pointer, id)) {

                touchUpEffect(pressedKey.keyName);

                soundSystem.stopPlayback("sound" + pressedKey.keyName);

            }

            // Also true when the slot is empty, so a drag that begins off the keys and enters one
            // presses it.
            if (pressedKey == null || !pressedKey.keyName.equals(id)) {

                pressedKeys[pointer] = new Key(id, true);
                touchDownEffect(id);

                soundSystem.playOneShot("sound" + id);

            }

        } else if (pressedKey != null) {

            touchUpEffect(pressedKey.keyName);

            soundSystem.stopPlayback("sound" + pressedKey.keyName);

            pressedKeys[pointer] = null;

        }

        // always return false for dragged
        return false;
    }

    /**
     * True only when the slot holds a key with a different name; an empty slot or the same key
     * gives false.
     */
    private boolean wasDifferentKeyPressed(int pointer, String id) {

        Key pressedKey = pressedKeys[pointer];

        return !(pressedKey == null || pressedKey.keyName.equals(id));

    }

    /**
     * A cancelled touch releases its key just as a lift does.
     */
    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        return touchUp(screenX, screenY, pointer, button);
    }

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {

        return false;
    }

    @Override
    public boolean keyUp(int keycode) {

        return false;
    }

    /**
     * The scroll amount is only logged; it does not change zoom or scroll.
     */
    @Override
    public boolean scrolled(float x, float y) {

        CS.debug("Scrolled: " + x);

        return false;
    }

    /**
     * Example: a key with scene x 100 at level 1.2 gets x 120 and is stretched 1.2 times
     * horizontally. setPianoScrollLevel is then run because it overwrites x again to keep the
     * current scroll fraction.
     */
    public void setZoomLevel(float level) {

        this.currentZoomLevel = level;

        for (int i = 0; i < allKeysTransformCmArray.length; i++) {

            Transform transform = allKeysTransformCmArray[i];

            transform.setX(allKeysOriginalPositionArray[i] * currentZoomLevel);
            transform.setScale(this.currentZoomLevel, 1);

        }

        setPianoScrollLevel(currentScrollPercent);

    }

    /**
     * A fraction of 0 shows the left edge and 1 shows the right edge. Example: world width 1600,
     * zoom 1 and viewport 800 give maxHiddenWidth 800. A fraction of 0.5 hides 400, so a key whose
     * scene x is 1000 is drawn at 600.
     */
    public void setPianoScrollLevel(float currentScrollLevel) {

        this.currentScrollPercent = currentScrollLevel;

        // The learn screen's world width is taken as the unzoomed width of the whole keyboard.
        float totalPianoWidth = (learnScreen.getWorldWidth() * currentZoomLevel);

        float currentPianoWidth = cameraManager.getCamera().viewportWidth;

        float maxHiddenWidth = totalPianoWidth - currentPianoWidth;

        float currentHiddenWidth = maxHiddenWidth * currentScrollLevel;



        for (int i = 0; i < allKeysTransformCmArray.length; i++) {

            Transform transform = allKeysTransformCmArray[i];

            transform.setX((allKeysOriginalPositionArray[i] * currentZoomLevel) - currentHiddenWidth);

        }

    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }


}
