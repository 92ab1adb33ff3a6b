/*
 * Handles touches on the learn screen's menu overlay. After scene init it looks up each listed
 * button entity by id and caches it with its Bounds, and also caches the camera viewport width and
 * the record button's two textures. touchDown converts the touch to world coordinates, finds the
 * first visible button that contains it and passes the action to DropSystem or LearnScreen. A
 * touch on the scroll head sets pressedId, so touchDragged moves the head and sends the resulting
 * scroll fraction to SpriteSystem until touchUp clears it. afterSceneInit must run before any
 * touch arrives, because every lookup reads the maps it fills.
 */
package com.fenranor.harmoniumlite.screens.learn.systems;

import com.artemis.BaseSystem;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;
import com.fenranor.harmoniumlite.components.Bounds;
import com.fenranor.harmoniumlite.screens.learn.LearnScreen;
import com.kotcrab.vis.runtime.component.Invisible;
import com.kotcrab.vis.runtime.component.Tint;
import com.kotcrab.vis.runtime.component.Transform;
import com.kotcrab.vis.runtime.component.VisParticle;
import com.kotcrab.vis.runtime.component.VisSprite;
import com.kotcrab.vis.runtime.component.VisText;
import com.kotcrab.vis.runtime.system.CameraManager;
import com.kotcrab.vis.runtime.system.VisIDManager;
import com.kotcrab.vis.runtime.util.AfterSceneInit;

import cslibgdxutils.CS;

import java.util.HashMap;

public class MenuSystem extends BaseSystem

        implements InputProcessor, AfterSceneInit {

    private LearnScreen learnScreen;
    /**
     * Holds SCROLL_HEAD only from a touchDown on the head until the next touchUp; it uses the
     * empty string rather than null so that equals can be called on it safely.
     */
    private String pressedId = ""; //Enables /disables the drag

    /**
     * Each of these strings is a VisIDManager id for an entity in the scene.
     */
    private final String FULL_MODE = "idFullMode";
    private final String RESTART = "idRestart";
    private final String TEMPO_PLUS = "idTempoPlus";
    private final String TEMPO_MIN = "idTempoMin";

    private final String SCROLL_HEAD = "idScrollHead";
    
    private final String RECORD_BUTTON = "idRecordButton";
    /**
     * This entity is not in menuButtons, so it is never hit-tested; it only supplies the
     * "recording on" texture.
     */
    private final String RECORDING_ON = "recordingOn";
    private final String RECORD_LIST = "idRecordList";

    /**
     * Only these ids are hit-tested and cached.
     */
    private String[] menuButtons = {SCROLL_HEAD, RECORD_BUTTON, RECORD_LIST, RESTART, TEMPO_PLUS, TEMPO_MIN, FULL_MODE};

    /**
     * Filled in afterSceneInit under the same keys as menuButtons; an id whose entity lacks Bounds
     * stores null here.
     */
    private HashMap<String,Entity> menuButtonEntityMap = new HashMap<String,Entity> ();
    private HashMap<String,Bounds> menuButtonBoundMap = new HashMap<String,Bounds> ();

    /**
     * Read once at scene init, so a later change to the camera viewport is not reflected in the
     * scroll-head limits.
     */
    private float viewportWidth;

    /**
     * The "off" region is the record button's region at scene start; the "on" region is taken from
     * the RECORDING_ON entity.
     */
    private TextureRegion textureRegionRecordingOff;
    private TextureRegion textureRegionRecordingOn;
    /**
     * These fields have no assignment in this class; the Artemis world fills in systems, managers
     * and mappers by field injection.
     */
    CameraManager cameraManager;

    VisIDManager idManager;

    ComponentMapper<Transform> transformCm;
    SpriteSystem spriteSystem;
    DropSystem dropSystem;

    ComponentMapper<Bounds> boundsCm;

    ComponentMapper<Tint> tintCm;
    ComponentMapper<VisSprite> spriteCm;
    ComponentMapper<VisText> visTextCm;
    ComponentMapper<VisParticle> visParticleCm;

    public MenuSystem(LearnScreen learnScreen) {
        this.learnScreen = learnScreen;
    }

    @Override

    public void afterSceneInit() {

        for (String id : menuButtons){
            Entity entity = idManager.get(id);
            menuButtonEntityMap.put(id, entity);
            menuButtonBoundMap.put(id, boundsCm.get(entity));
        }

        viewportWidth = cameraManager.getCamera().viewportWidth;

        // Must come after the loop, because it reads the record button entity from
        // menuButtonEntityMap.
        cacheTextures();

    }

    private void cacheTextures() {
        textureRegionRecordingOff = spriteCm.get(menuButtonEntityMap.get(RECORD_BUTTON)).getRegion();
        textureRegionRecordingOn = spriteCm.get(idManager.get(RECORDING_ON)).getRegion();
    }



    
    /**
     * Empty because this system only reacts to input callbacks and does no work each frame.
     */
    @Override
    protected void processSystem() {

    }


    /**
     * Unprojects the argument in place, so the caller's vector holds world coordinates afterwards.
     * Buttons are checked in menuButtons order and the first visible hit wins, so that order
     * settles any overlap; the method returns null if nothing matches.
     */
    public String getTouchedSpriteId(Vector3 touchedCoordinates) {

        cameraManager.getCamera().unproject(touchedCoordinates);
        
        for (String id : menuButtons) {

            Entity entity = menuButtonEntityMap.get(id);
            Bounds bounds = menuButtonBoundMap.get(id);

            // Hidden buttons (those with an Invisible component) are skipped, so they cannot take
            // the touch from whatever lies under them.
            if (entity.getComponent(Invisible.class) == null) {

                if (bounds.contains(touchedCoordinates.x, touchedCoordinates.y)) {
                    return id;
                }

            }

        }

        return null;

    }


    /**
     * Returns true only for the scroll head, the record button and the two tempo buttons; every
     * other outcome returns false, so libGDX passes the event on to other input processors.
     */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {

        Vector3 touchedCoordinates = new Vector3().set(screenX, screenY, 0);

        String id = getTouchedSpriteId(touchedCoordinates);

        if (id == null) {
            return false;
        }

        CS.debug("Clicked: " + id);

        switch (id) {

            case SCROLL_HEAD:
                // Arms the drag that touchDragged checks.
                pressedId = id;
                return true;


            // Consumes the touch without doing anything here; the button's look changes only
            // through setRecordingButtonState.
            case RECORD_BUTTON:

                return true;

            case RECORD_LIST:

                learnScreen.showSettings();

                // Breaking rather than returning reaches the final return false, so the touch is
                // still passed on after the action runs.
                break;

            case RESTART:

                dropSystem.restart();

                break;

            case TEMPO_PLUS:

                dropSystem.tempoPlus();

                return true;

            case TEMPO_MIN:

                dropSystem.tempoMin();

                return true;


            case FULL_MODE:

                learnScreen.fullMode();

                break;

            default:

                CS.debug("Unknown button");

        }


        return false;
    }


    /**
     * Example: viewport 800 wide and head 100 wide, so halfHeadWidth is 50. A touch at x 450 puts
     * the head at 400, the maximum scroll is 700, and the fraction is 400/700 ≈ 0.571. A touch at
     * x 50 or less, or at 750 or more, fails the strict test and leaves the head where it is.
     */
    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {

        if (pressedId.equals(SCROLL_HEAD)) {

            Vector3 touchedCoordinates = toWorldCoordinate(new Vector3(screenX, screenY, 0));

            Entity scrollHead = idManager.get(SCROLL_HEAD);
            Transform scrollHeadTransform = transformCm.get(scrollHead);
            Bounds scrollHeadBounds = menuButtonBoundMap.get(SCROLL_HEAD);

            // Keeping the touch more than half a width from either edge keeps the whole head on
            // screen.
            float halfHeadWidth = scrollHeadBounds.getWidth() / 2f;

            if (touchedCoordinates.x > halfHeadWidth && touchedCoordinates.x < viewportWidth - halfHeadWidth) {

                float x = touchedCoordinates.x - halfHeadWidth;

                scrollHeadTransform.setX(x);

                //Calculates the percentage of scroll
                float pianoMaxScroll = viewportWidth - halfHeadWidth - halfHeadWidth;

                // x runs between 0 and pianoMaxScroll, so this gives a fraction from 0 to 1 for
                // SpriteSystem.
                float currentScroll = x / pianoMaxScroll;

                CS.debug("currentScroll: " + currentScroll);

                spriteSystem.setPianoScrollLevel(currentScroll);

            }

        }

        // Returns false even after moving the head, so other processors still get the drag.
        return false;

    }

    /**
     * libGDX's unproject changes the given vector and returns that same object.
     */
    private Vector3 toWorldCoordinate(Vector3 touchedCoordinates) {
        return cameraManager.getCamera().unproject(touchedCoordinates);
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {

        // Clears the drag whichever pointer is lifted, and always reports the event as consumed.
        pressedId = "";

        return true;

    }

    /**
     * Needs afterSceneInit to have cached both regions first; it only swaps the sprite's region
     * and changes no recording state.
     */
    public void setRecordingButtonState(boolean isRecording){

        Entity recordButton = menuButtonEntityMap.get(RECORD_BUTTON);
        spriteCm.get(recordButton).setRegion(isRecording ? textureRegionRecordingOn : textureRegionRecordingOff);

    }

    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        return false;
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

    @Override
    public boolean scrolled(float x, float y) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {

        return false;
    }



}
