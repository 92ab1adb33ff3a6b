/*
 * Drives the full screen's keyboard, menu, metronome and tint systems inside a SceneWorld laid out
 * as a keyboard scene. The mocked FullScreen reports a world width of 29.8 against the 12-unit
 * view, which sets how far the keyboard can scroll. setUp resets the static AppSettings flags and
 * adds the menu sprites the systems look up by id. It then starts all systems in one world and
 * runs a frame with the keyboard at scroll 0, so every test begins from the same layout. Touches
 * are sent straight to the systems' touch methods at screen points taken from sprite or world
 * positions. Results are read back as textures, transforms, tints and mock verifications.
 */
package com.fenranor.harmoniumlite.screens.full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.fenranor.harmoniumlite.screens.SceneWorld;
import com.fenranor.harmoniumlite.screens.common.systems.CameraSystem;
import com.fenranor.harmoniumlite.screens.common.systems.CullingSystem;
import com.fenranor.harmoniumlite.screens.common.systems.MetronomeSystem;
import com.fenranor.harmoniumlite.screens.common.systems.SoundSystem;
import com.fenranor.harmoniumlite.screens.full.systems.ColorKeySystem;
import com.fenranor.harmoniumlite.screens.full.systems.MenuSystem;
import com.fenranor.harmoniumlite.screens.full.systems.SpriteSystem;
import com.fenranor.harmoniumlite.services.AppSettings;
import com.kotcrab.vis.runtime.component.Tint;
import com.kotcrab.vis.runtime.component.Transform;
import com.kotcrab.vis.runtime.component.VisSprite;

import org.junit.Before;
import org.junit.Test;

/** The full screen's systems in a world laid out as its scene. */
public class FullKeyboardTest {
    /**
     * White keys from left to right; the tests expect them one unit apart from x 0, so c4, the
     * eighth, sits at x 7 and its black key c4# at 7.7.
     */
    private static final String[] WHITE = {"c3", "d3", "e3", "f3", "g3", "a3", "b3", "c4", "d4", "e4", "f4",
            "g4", "a4", "b4", "c5", "d5", "e5", "f5", "g5", "a5", "b5", "c6", "d6"};

    /**
     * Built fresh for each test; the scene also holds the mocked sounds that are verified on a key
     * press.
     */
    private SceneWorld scene;
    private FullScreen screen;
    private SpriteSystem sprites;
    private MenuSystem menu;
    private MetronomeSystem metronome;

    @Before
    public void setUp() {
        // These settings are static and shared across tests, so each run sets them: a user who is
        // not pro gets the paywall for pro buttons, and colour-key mode tints pressed keys.
        AppSettings.isProUser = false;
        AppSettings.colorKeyMode = true;
        screen = mock(FullScreen.class);
        // With a 29.8 world and a 12 view, 17.8 units stay hidden; a scroll of 0 to 1 moves keys
        // left by that share.
        when(screen.getWorldWidth()).thenReturn(29.8f);
        scene = new SceneWorld(12f, 7.2f).keyboard("", 0f, WHITE);
        // Created at zero size so systems that look these ids up find them, while no touch can
        // land on them until place() gives one a size.
        for (String id : new String[]{"idRecordButton", "recordingOn", "idRecordList",
                "idZoomIn", "idZoomOut", "idMetronome", "idMetronomeOn", "idProButton"}) {
            scene.sprite(id, 0, 0, 0, 0);
        }
        // The scroll head is 1 wide and starts at the track's left end, 0.4; the drag test
        // measures from there.
        scene.sprite("idScrollHead", 0.4f, 6.5f, 1f, 0.5f);
        sprites = new SpriteSystem(screen);
        menu = new MenuSystem(screen);
        metronome = new MetronomeSystem(screen);
        scene.start(new SoundSystem(), new CameraSystem(), new CullingSystem(), metronome, sprites, menu,
                new ColorKeySystem());
        // Scrolling to 0 and running a frame puts keys at their unscrolled places, with bounds
        // updated, before any touch is hit-tested.
        sprites.scrollPianoKeyboard(0f);
        scene.frame();
    }

    /**
     * Moves a menu sprite and makes it 1 by 0.5, then runs a frame so the bounds the menu
     * hit-tests follow the new transform.
     */
    private void place(String id, float x, float y) {
        scene.get(id, Transform.class).setPosition(x, y);
        scene.get(id, VisSprite.class).setSize(1f, 0.5f);
        scene.frame();
    }

    /**
     * Turns the sprite's position into screen coordinates and presses there with the given
     * pointer; returns whether SpriteSystem took the touch.
     */
    private boolean touch(String id, int pointer) {
        int[] at = scene.screenAtSprite(id);
        return sprites.touchDown(at[0], at[1], pointer, 0);
    }

    /**
     * The texture a sprite shows, compared by identity against the pressed-look sprites.
     */
    private Texture region(String id) {
        return scene.get(id, VisSprite.class).getRegion().getTexture();
    }

    @Test
    public void keysSoundAndPressPerPointerAndBlackKeysComeBeforeWhite() {
        // The unpressed looks are kept so the release checks can compare against them.
        Texture c3Look = region("c3");
        Texture e3Look = region("e3");
        // 0.1 right of c3#'s left edge and at 80% of key height, the point lies over both c3# and
        // c3; the black key is expected to win.
        int[] onBlackOverWhite = scene.screenAt(scene.get("c3#", Transform.class).getX() + 0.1f, SceneWorld.KEY_HEIGHT * 0.8f);
        sprites.touchDown(onBlackOverWhite[0], onBlackOverWhite[1], 0, 0);
        touch("c3", 1);
        touch("e3", 2);

        // Pressed keys are held by pointer index, so slot 0 holds the key under pointer 0.
        assertEquals("c3#", sprites.getPressedKeys()[0].keyName);
        verify(scene.sounds.get("soundc3#")).play();
        verify(scene.sounds.get("soundc3")).play();
        assertSame(region("blackPressed"), region("c3#"));
        assertSame(region("whitePressed"), region("c3"));
        // e3, with no black key on its right, takes a different pressed texture from c3.
        assertSame(region("whiteNoShadowPressed"), region("e3"));

        // Lifting pointer 1 frees only c3; c3#, held by pointer 0, stays pressed.
        sprites.touchUp(0, 0, 1, 0);
        assertNull(sprites.getPressedKeys()[1]);
        assertSame(c3Look, region("c3"));
        assertEquals("c3#", sprites.getPressedKeys()[0].keyName);

        // A touch that the system cancels lets its key go as a lifted one does.
        sprites.touchCancelled(0, 0, 2, 0);
        assertNull(sprites.getPressedKeys()[2]);
        assertSame(e3Look, region("e3"));
    }

    @Test
    public void touchesOutsideTheKeysOrInTheUpperPartBetweenBlackKeysAreLeft() {
        // Half way across e3 at 80% of key height, touchDown is expected to return false and
        // record no key.
        int[] above = scene.screenAt(scene.get("e3", Transform.class).getX() + 0.5f, SceneWorld.KEY_HEIGHT * 0.8f);
        assertEquals(false, sprites.touchDown(above[0], above[1], 0, 0));
        assertNull(sprites.getPressedKeys()[0]);
    }

    @Test
    public void zoomStepsByFiveHundredthsBetweenHalfAndOneAndAHalf() {
        Transform c4 = scene.get("c4", Transform.class);
        // From 1.0 in steps of 0.05, ten zoom-ins reach 1.5 and the eleventh hits the cap and
        // shows the max toast.
        for (int i = 0; i < 11; i++) sprites.zoomIn();
        verify(screen).showToast("Zoom  1.5X");
        verify(screen).showToast("Max Zoom In");
        assertEquals(1.5f, c4.getScaleX(), 0f);
        // Positions are read after a fresh scroll: at scale 1.5, c4, seven keys in, sits at 7 ×
        // 1.5 = 10.5.
        sprites.scrollPianoKeyboard(0f);
        assertEquals(7 * 1.5f, c4.getX(), 1e-4);

        // Twenty zoom-outs take 1.5 down to 0.5; the twenty-first only shows the min toast.
        for (int i = 0; i < 21; i++) sprites.zoomOut();
        verify(screen).showToast("Min Zoom In");
        assertEquals(0.5f, c4.getScaleX(), 0f);
    }

    @Test
    public void scrollMovesEveryKeyByItsShareOfTheHiddenWidth() {
        // At scroll 1 every key moves left by the whole hidden width 17.8: c4 from 7 to −10.8 and
        // c4# from 7.7 to −10.1.
        sprites.scrollPianoKeyboard(1f);
        assertEquals(7 - (29.8f - 12f), scene.get("c4", Transform.class).getX(), 1e-4);
        assertEquals(7.7f - (29.8f - 12f), scene.get("c4#", Transform.class).getX(), 1e-4);
    }

    @Test
    public void rainbowTintFollowsTheNoteLetterAndClearsOnRelease() {
        // Tints change on the frame after a press or release, so a frame runs before each tint is
        // read.
        touch("g3", 0);
        scene.frame();
        assertEquals(Color.valueOf("#da0004ff"), scene.get("g3", Tint.class).getTint());
        sprites.touchUp(0, 0, 0, 0);
        scene.frame();
        assertEquals(Color.WHITE, scene.get("g3", Tint.class).getTint());

        // With colour-key mode off, a pressed key keeps a white tint.
        AppSettings.colorKeyMode = false;
        touch("g3", 0);
        scene.frame();
        assertEquals(Color.WHITE, scene.get("g3", Tint.class).getTint());
    }

    @Test
    public void proFeaturesOpenThePaywallForNonProUsersAndTheRestAct() {
        // Only these three get a size and place, 2 apart on one row, so each touch hits exactly
        // one button.
        place("idMetronome", 1, 5);
        place("idRecordButton", 3, 5);
        place("idZoomIn", 5, 5);
        int[] at = scene.screenAtSprite("idMetronome");
        menu.touchDown(at[0], at[1], 0, 0);
        at = scene.screenAtSprite("idRecordButton");
        menu.touchDown(at[0], at[1], 0, 0);
        // For a user who is not pro, metronome and record both open the paywall, twice in all, and
        // the metronome dialog never opens.
        verify(screen, org.mockito.Mockito.times(2)).showPaywall();
        verify(screen, never()).showMetronomeDialog();

        AppSettings.isProUser = true;
        at = scene.screenAtSprite("idMetronome");
        menu.touchDown(at[0], at[1], 0, 0);
        verify(screen).showMetronomeDialog();
        at = scene.screenAtSprite("idZoomIn");
        menu.touchDown(at[0], at[1], 0, 0);
        // Once pro, the metronome opens its dialog and zoom-in acts: c3's scale goes from 1.0 to
        // 1.05.
        assertEquals(1.05f, scene.get("c3", Transform.class).getScaleX(), 0f);
    }

    @Test
    public void draggingTheScrollHeadScrollsTheKeyboardWithinItsTrack() {
        int[] at = scene.screenAtSprite("idScrollHead");
        // A touch on the head starts the drag that touchDragged follows.
        menu.touchDown(at[0], at[1], 0, 0);
        // Head centre at 6.1 of the 0.4 to 11.8 track: half way.
        int[] to = scene.screenAt(6.1f, 6.7f);
        menu.touchDragged(to[0], to[1], 0);
        // A 1-wide head centred at 6.1 has its left edge at 5.6; half the hidden width then moves
        // c4 from 7 to 7 − 8.9 = −1.9.
        assertEquals(5.6f, scene.get("idScrollHead", Transform.class).getX(), 0.02f);
        assertEquals(7 - 0.5f * (29.8f - 12f), scene.get("c4", Transform.class).getX(), 0.05f);

        // Once the touch is lifted, a drag to 11.9, past the track's end, leaves the head where it
        // was.
        menu.touchUp(0, 0, 0, 0);
        int[] beyond = scene.screenAt(11.9f, 6.7f);
        menu.touchDragged(beyond[0], beyond[1], 0);
        assertEquals(5.6f, scene.get("idScrollHead", Transform.class).getX(), 0.02f);
    }

    @Test
    public void metronomeAsksTheTempoThenStartsThenStops() {
        // The first toggle asks for a tempo through the dialog without starting, the second starts
        // it and the third stops it, with no toast at any step.
        metronome.afterSceneInit();
        metronome.toggleMetronome();
        verify(screen).showMetronomeDialog();
        verify(screen, never()).setMetronomeButtonState(true);
        metronome.toggleMetronome();
        verify(screen).setMetronomeButtonState(true);
        metronome.toggleMetronome();
        verify(screen).setMetronomeButtonState(false);
        verify(screen, never()).showToast(anyString());
    }
}
