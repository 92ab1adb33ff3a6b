/*
 * Turns touches on the menu sprites into actions. afterSceneInit looks up every button's entity
 * and Bounds once; touchDown then hit-tests each touch against them and dispatches, and
 * touchDragged moves a held scroll head and reports its place as a scroll fraction. Subclasses do
 * the zooming and scrolling, choosing the upper or lower keyboard from the boolean they get. The
 * system does nothing per frame and acts only through the InputProcessor callbacks, so
 * afterSceneInit must fill its maps before the first touch arrives.
 */
package com.fenranor.harmoniumlite.screens.common.systems;

import com.artemis.BaseSystem;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;
import com.fenranor.harmoniumlite.components.Bounds;
import com.fenranor.harmoniumlite.screens.common.CSScreen;
import com.fenranor.harmoniumlite.services.AppSettings;
import com.kotcrab.vis.runtime.component.Invisible;
import com.kotcrab.vis.runtime.component.Tint;
import com.kotcrab.vis.runtime.component.Transform;
import com.kotcrab.vis.runtime.component.VisSprite;
import com.kotcrab.vis.runtime.system.CameraManager;
import com.kotcrab.vis.runtime.system.VisIDManager;
import com.kotcrab.vis.runtime.util.AfterSceneInit;

import cslibgdxutils.CS;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The menu of the screens with an upper and a lower keyboard, as the full screen's menu: metronome,
 * record, recordings list and pro button (the paywall for pro features when not pro), and for each
 * keyboard its own zoom buttons and scroll head.
 */
public abstract class TwoKeyboardMenuSystem extends BaseSystem implements AfterSceneInit, InputProcessor {
    /**
     * Mappers, managers and the metronome system are filled in by the Artemis world's injection,
     * not by this class.
     */
    ComponentMapper<VisSprite> spriteCm;
    ComponentMapper<Bounds> boundsCm;
    ComponentMapper<Transform> transformCm;
    ComponentMapper<Tint> tintCm;

    VisIDManager idManager;
    CameraManager cameraManager;

    MetronomeSystem metronomeSystem;

    private static final String METRONOME = "idMetronome";
    private static final String METRONOME_ON = "idMetronomeOn";
    private static final String RECORD_BUTTON = "idRecordButton";
    private static final String RECORDING_ON = "recordingOn";
    private static final String RECORD_LIST = "idRecordList";
    private static final String PRO_BUTTON = "idProButton";
    private static final String UPPER_ZOOM_IN = "idUpperZoomIn";
    private static final String UPPER_ZOOM_OUT = "idUpperZoomOut";
    private static final String UPPER_SCROLL_HEAD = "idUpperScrollHead";
    private static final String LOWER_ZOOM_IN = "idLowerZoomIn";
    private static final String LOWER_ZOOM_OUT = "idLowerZoomOut";
    private static final String LOWER_SCROLL_HEAD = "idLowerScrollHead";

    /**
     * Hit testing follows this order; the first visible button that holds the touch wins.
     */
    private final String[] menuButtons = {UPPER_SCROLL_HEAD, LOWER_SCROLL_HEAD, RECORD_BUTTON, RECORD_LIST,
            UPPER_ZOOM_IN, UPPER_ZOOM_OUT, LOWER_ZOOM_IN, LOWER_ZOOM_OUT, METRONOME, PRO_BUTTON};

    /**
     * Buttons that open the paywall instead of acting when the user is not pro.
     */
    private final List<String> proFeatures = Arrays.asList(RECORD_BUTTON, METRONOME);

    /**
     * Both maps are keyed by the menuButtons ids and filled once in afterSceneInit. They hold the
     * component instances themselves, so changes that SpriteBoundsUpdater writes into them show
     * here.
     */
    private final HashMap<String, Entity> menuButtonEntityMap = new HashMap<>();
    private final HashMap<String, Bounds> menuButtonBoundMap = new HashMap<>();

    /**
     * The off regions are the buttons' regions as the scene loads them; the on regions are taken
     * from the separate sprites recordingOn and idMetronomeOn.
     */
    private TextureRegion textureRegionMetronomeOn;
    private TextureRegion textureRegionMetronomeOff;
    private TextureRegion textureRegionRecordingOn;
    private TextureRegion textureRegionRecordingOff;

    /** The scroll head being dragged, or "" when none is. */
    private String pressedId = "";

    private final CSScreen appScreen;

    protected TwoKeyboardMenuSystem(CSScreen appScreen) {
        this.appScreen = appScreen;
    }

    protected abstract void zoomIn(boolean upper);

    protected abstract void zoomOut(boolean upper);

    protected abstract void scroll(boolean upper, float scrollPercent);

    @Override
    public void afterSceneInit() {
        // Every button's Bounds must already exist here; SpriteBoundsCreator adds them as the
        // sprites enter the world.
        for (String spriteId : menuButtons) {
            Entity entity = idManager.get(spriteId);
            menuButtonEntityMap.put(spriteId, entity);
            menuButtonBoundMap.put(spriteId, boundsCm.get(entity));
        }
        textureRegionRecordingOff = spriteCm.get(menuButtonEntityMap.get(RECORD_BUTTON)).getRegion();
        textureRegionRecordingOn = spriteCm.get(idManager.get(RECORDING_ON)).getRegion();
        textureRegionMetronomeOff = spriteCm.get(menuButtonEntityMap.get(METRONOME)).getRegion();
        textureRegionMetronomeOn = spriteCm.get(idManager.get(METRONOME_ON)).getRegion();
        // Pro users get a fixed tint on the pro button; other users keep the scene's own tint.
        if (AppSettings.isProUser) {
            tintCm.get(menuButtonEntityMap.get(PRO_BUTTON)).setTint(CS.csUtils.hexToColor("#ffffff00"));
        }
    }

    @Override
    protected void processSystem() {
    }

    /**
     * unproject converts the vector in place from screen to world coordinates, so the caller's
     * vector changes. Returns null when no visible button holds the point.
     */
    private String getTouchedSpriteId(Vector3 touchedCoordinate) {
        cameraManager.getCamera().unproject(touchedCoordinate);
        for (String spriteId : menuButtons) {
            // Invisible buttons are skipped, so a hidden button earlier in the order never takes a
            // touch from a later one.
            if (menuButtonEntityMap.get(spriteId).getComponent(Invisible.class) == null
                    && menuButtonBoundMap.get(spriteId).contains(touchedCoordinate.x, touchedCoordinate.y)) {
                return spriteId;
            }
        }
        return null;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        String spriteId = getTouchedSpriteId(new Vector3(screenX, screenY, 0));
        // A touch outside the menu is reported as unhandled, so it can reach whatever handles
        // input next.
        if (spriteId == null) return false;

        // The pro check comes before the switch, so a non-pro touch on record or metronome only
        // opens the paywall and is consumed.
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
            // The recordings list opens settings and, unlike the other buttons, reports the touch
            // as unhandled.
            case RECORD_LIST:
                appScreen.showSettings();
                return false;
            case PRO_BUTTON:
                appScreen.showPaywall();
                break;
            case UPPER_ZOOM_IN:
            case LOWER_ZOOM_IN:
                // One method serves both keyboards; true means the upper one.
                zoomIn(spriteId.equals(UPPER_ZOOM_IN));
                break;
            case UPPER_ZOOM_OUT:
            case LOWER_ZOOM_OUT:
                zoomOut(spriteId.equals(UPPER_ZOOM_OUT));
                break;
            default:
                // One of the scroll heads: touchDragged moves it while it is held.
                pressedId = spriteId;
                break;
        }
        return true;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // Any lifted pointer ends the drag, whichever pointer started it.
        pressedId = "";
        return true;
    }

    /**
     * Moves the held head while it stays whole inside the view; its place along the view is the
     * keyboard's scroll fraction, 0 at the left and 1 at the right.
     */
    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        // Only a drag that began on a scroll head does anything, and this method always returns
        // false.
        if (pressedId.isEmpty()) return false;

        Vector3 touchCoordinates = cameraManager.getCamera().unproject(new Vector3(screenX, screenY, 0));
        float viewportWidth = cameraManager.getCamera().viewportWidth;
        float halfHeadWidth = menuButtonBoundMap.get(pressedId).getWidth() / 2f;

        // The touch marks the head's centre, and points closer than half a head to either edge are
        // ignored. Example: a view 100 wide with a head 10 wide, touched at 30, gives x 25 and
        // scroll 25 / 90, about 0.28. Both edges are excluded, so the fraction stays strictly
        // between 0 and 1.
        if (touchCoordinates.x > halfHeadWidth && touchCoordinates.x < viewportWidth - halfHeadWidth) {
            float x = touchCoordinates.x - halfHeadWidth;
            transformCm.get(menuButtonEntityMap.get(pressedId)).setX(x);
            scroll(pressedId.equals(UPPER_SCROLL_HEAD), x / (viewportWidth - 2 * halfHeadWidth));
        }
        return false;
    }

    /**
     * Swaps the record button's image between the captured on and off regions; this needs
     * afterSceneInit to have run.
     */
    public void setRecordingButtonState(boolean on) {
        spriteCm.get(menuButtonEntityMap.get(RECORD_BUTTON)).setRegion(on ? textureRegionRecordingOn : textureRegionRecordingOff);
    }

    /**
     * Makes the same swap for the metronome button.
     */
    public void setMetronomeState(boolean on) {
        spriteCm.get(menuButtonEntityMap.get(METRONOME)).setRegion(on ? textureRegionMetronomeOn : textureRegionMetronomeOff);
    }

    /**
     * Keys, mouse moves, wheel scrolls and cancelled touches are left unhandled.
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
        return false;
    }

    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        return false;
    }
}
