/*
 * Handles touches on the on-screen menu buttons and drives the features behind them.
 * afterSceneInit looks up each button entity and its Bounds by id and caches the on and off
 * texture regions. touchDown unprojects the touch, finds the first visible button that contains
 * it, sends non-pro users to the paywall for gated buttons, and otherwise dispatches to
 * MetronomeSystem, SpriteSystem or the screen. A press on the scroll head is stored in pressedId,
 * so touchDragged can slide the head and scroll the keyboard until touchUp clears it.
 * setRecordingButtonState and setMetronomeState swap button textures using the cached regions.
 */
package com.fenranor.harmoniumlite.screens.full.systems;

import com.artemis.BaseSystem;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;
import com.fenranor.harmoniumlite.components.Bounds;
import com.fenranor.harmoniumlite.screens.common.CSScreen;
import com.fenranor.harmoniumlite.screens.common.systems.MetronomeSystem;
import com.fenranor.harmoniumlite.services.AppSettings;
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

import java.util.ArrayList;
import java.util.HashMap;

public class MenuSystem extends BaseSystem implements AfterSceneInit, InputProcessor {
    ComponentMapper<VisSprite> spriteCm;
    ComponentMapper<Bounds> boundsCm;
    ComponentMapper<Transform> transformCm;
    ComponentMapper<VisText> visTextCm;
    ComponentMapper<VisParticle> visParticleCm;
    ComponentMapper<Tint> tintCm;

    VisIDManager idManager;
    CameraManager cameraManager;

    SpriteSystem spriteSystem;
    MetronomeSystem metronomeSystem;

    /**
     * Id of the button a drag is acting on. Only SCROLL_HEAD is ever stored here, and the empty
     * string means no drag is in progress.
     */
    private String pressedId = "";

    private TextureRegion textureRegionMetronomeOn;
    private TextureRegion textureRegionMetronomeOff;
    private TextureRegion textureRegionRecordingOn;
    private TextureRegion textureRegionRecordingOff;

    private final String METRONOME = "idMetronome";
    /**
     * This id and RECORDING_ON name scene entities that only supply the "on" textures. They are
     * not in menuButtons, so touches never hit them.
     */
    private final String METRONOME_ON = "idMetronomeOn";
    private final String SCROLL_HEAD = "idScrollHead";
    private final String RECORD_BUTTON = "idRecordButton";
    private final String RECORDING_ON = "recordingOn";
    private final String RECORD_LIST = "idRecordList";
    private final String ZOOM_IN = "idZoomIn";
    private final String ZOOM_OUT = "idZoomOut";
    private final String PRO_BUTTON = "idProButton";

    /**
     * Order matters because getTouchedSpriteId returns the first visible match, so earlier ids win
     * where bounds overlap.
     */
    private String[] menuButtons = new String[]{SCROLL_HEAD, RECORD_BUTTON, RECORD_LIST
            , ZOOM_IN, ZOOM_OUT, METRONOME, PRO_BUTTON};

    /**
     * Buttons that open the paywall instead of acting when AppSettings.isProUser is false.
     */
    ArrayList<String> proFeatures = new ArrayList<String>() {{
        add(RECORD_BUTTON);
        add(METRONOME);
    }};

    private HashMap<String, Entity> menuButtonEntityMap = new HashMap<>();
    private HashMap<String, Bounds> menuButtonBoundMap = new HashMap<>();

    private CSScreen appScreen;

    public MenuSystem(CSScreen appScreen) {
        this.appScreen = appScreen;
    }

    @Override
    public void afterSceneInit() {
        // Entities and bounds are cached once per scene, so touch handling does no id lookups per
        // event.
        for (String spriteId : menuButtons) {
            Entity entity = this.idManager.get(spriteId);
            menuButtonEntityMap.put(spriteId, entity);
            menuButtonBoundMap.put(spriteId, boundsCm.get(entity));
        }

        cacheTextures();
        setPROVisibility();
    }

    private void setPROVisibility() {
        if (AppSettings.isProUser) {
            tintCm.get(menuButtonEntityMap.get(PRO_BUTTON)).setTint(CS.csUtils.hexToColor("#ffffff00"));
        }
    }

    private void cacheTextures() {
        this.textureRegionRecordingOff = spriteCm.get(menuButtonEntityMap.get(RECORD_BUTTON)).getRegion();
        // The "off" regions are the buttons' own initial sprites, so they must be read here before
        // any state change replaces the button's region.
        this.textureRegionRecordingOn = spriteCm.get(idManager.get(RECORDING_ON)).getRegion();
        this.textureRegionMetronomeOff = spriteCm.get(menuButtonEntityMap.get(METRONOME)).getRegion();
        this.textureRegionMetronomeOn = spriteCm.get(idManager.get(METRONOME_ON)).getRegion();
    }

    public String getTouchedSpriteId(Vector3 touchedCoordinate) {

        // unproject rewrites the vector in place, so the caller's vector holds world coordinates
        // afterwards.
        cameraManager.getCamera().unproject(touchedCoordinate);

        for (String spriteId : menuButtons) {
            Entity entity = menuButtonEntityMap.get(spriteId);
            Bounds bounds = menuButtonBoundMap.get(spriteId);

            // Buttons carrying an Invisible component are skipped, so hidden buttons cannot be
            // pressed.
            if (entity.getComponent(Invisible.class) == null && bounds.contains(touchedCoordinate.x, touchedCoordinate.y)) {
                return spriteId;
            }
        }

        return null;
    }

    @Override
    protected void processSystem() {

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
        final Vector3 touchedCoordinate = new Vector3().set(screenX, screenY, 0);
        final String spriteId = getTouchedSpriteId(touchedCoordinate);

        if (spriteId == null) return false;

        // The gate is checked before the switch, so a gated button never reaches its action for a
        // non-pro user.
        if (proFeatures.contains(spriteId) && !AppSettings.isProUser) {
            appScreen.showPaywall();
            return true;
        }

        CS.debug("Clicked: " + spriteId);

        switch (spriteId) {
            case METRONOME:
                metronomeSystem.toggleMetronome();
                break;
            case RECORD_BUTTON:
                appScreen.toggleRecordingState();
                break;
            case RECORD_LIST:
                appScreen.showSettings();
                // Unlike the other buttons, this one reports the touch as unhandled after opening
                // settings.
                return false;
            case PRO_BUTTON:
                appScreen.showPaywall();
                break;
            case ZOOM_IN:
                spriteSystem.zoomIn();
                break;
            case ZOOM_OUT:
                spriteSystem.zoomOut();
                break;
            case SCROLL_HEAD:
                // Only records the press; moving the head happens in touchDragged.
                pressedId = spriteId;
                break;
            default:
                CS.debug("Unknown button");
                return false;
        }


        return true;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // Ends any scroll-head drag, and claims every release, including ones that did not start
        // on a button.
        pressedId = "";
        return true;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        if (pressedId.equals(SCROLL_HEAD)) {
            Vector3 touchCoordinates = toWorldCoordinate(new Vector3(screenX, screenY, 0));

            Entity scrollHead = this.idManager.get(SCROLL_HEAD);
            Transform headTransform = transformCm.get(scrollHead);
            Bounds headBounds = menuButtonBoundMap.get(SCROLL_HEAD);
            // The offset from the touch to the head's left edge.
            float halfHeadWidth = headBounds.getWidth() / 2f;
            float pianoStart = 0.4f;
            float pianoEnd = 11.799999f;

            // The touch must stay strictly inside the keyboard span narrowed by half a head on
            // each side. Outside it the drag is ignored and the head stays at its last valid
            // position.
            if (touchCoordinates.x > halfHeadWidth + pianoStart && touchCoordinates.x < pianoEnd - halfHeadWidth) {
                headTransform.setX(touchCoordinates.x - halfHeadWidth);

                // Convert the head position into a scroll fraction of the keyboard
                float totalWidth = (pianoEnd - halfHeadWidth) - (halfHeadWidth + pianoStart);
                // Example: with a half width of 0.5 the valid range runs from 0.9 to about 11.3
                // and totalWidth is about 10.4. A touch at x = 6.1 then gives (5.6 - 0.4) / 10.4 =
                // 0.5, the middle of the keyboard.
                float currentScroll = ((touchCoordinates.x - halfHeadWidth) - pianoStart) / totalWidth;
                CS.debug("scrollableWidth: " + totalWidth + " currentScroll: " + currentScroll);

                spriteSystem.scrollPianoKeyboard(currentScroll);

            }
        }
        return false;
    }

    private Vector3 toWorldCoordinate(Vector3 touchCoordinate) {
        return cameraManager.getCamera().unproject(touchCoordinate);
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
        return false;
    }

    public void setRecordingButtonState(boolean on) {
        Entity entity = menuButtonEntityMap.get(RECORD_BUTTON);
        // Depends on the regions cached in afterSceneInit; called before that, it would set a null
        // region.
        spriteCm.get(entity).setRegion(on ? textureRegionRecordingOn : textureRegionRecordingOff);
    }

    public void setMetronomeState(boolean on) {
        Entity entity = menuButtonEntityMap.get(METRONOME);
        // Same swap as the recording button, using the metronome regions cached in afterSceneInit.
        spriteCm.get(entity).setRegion(on ? textureRegionMetronomeOn : textureRegionMetronomeOff);
    }
}
