/*
 * Runs the same checks on the dual and the twin screen, each given as a parameter that supplies
 * its upper, lower, menu and colour-key systems. The scene holds two keyboards of 52 white keys
 * each, the upper at y 3.7 and the lower at y 0, plus a row of menu buttons. It is started with
 * the sound, camera, culling and metronome systems and a mocked screen that reports a 67.5 by 7.2
 * world. Touches go as screen pixels at a named sprite, either straight to one system or through
 * an InputEventPublisher to all three. Results are read back from transforms, textures, tints,
 * played sounds and the pressed-key arrays.
 */
package com.fenranor.harmoniumlite.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.artemis.BaseSystem;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.fenranor.harmoniumlite.screens.common.CSScreen;
import com.fenranor.harmoniumlite.screens.common.systems.CameraSystem;
import com.fenranor.harmoniumlite.screens.common.systems.CullingSystem;
import com.fenranor.harmoniumlite.screens.common.systems.MetronomeSystem;
import com.fenranor.harmoniumlite.screens.common.systems.SoundSystem;
import com.fenranor.harmoniumlite.screens.dual.DualScreen;
import com.fenranor.harmoniumlite.screens.twin.TwinScreen;
import com.fenranor.harmoniumlite.services.AppSettings;
import com.fenranor.harmoniumlite.services.InputEventPublisher;
import com.kotcrab.vis.runtime.component.Tint;
import com.kotcrab.vis.runtime.component.Transform;
import com.kotcrab.vis.runtime.component.VisSprite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

/** The dual and the twin screen: an upper and a lower keyboard, each with its own zoom and scroll. */
@RunWith(Parameterized.class)
public class TwoKeyboardsTest {
    /**
     * There are fifty-two white keys, so c4 is index 23 and sits at x 23 before any zoom or
     * scroll; the expected positions in the tests start from that.
     */
    private static final String[] WHITE = {"a0", "b0", "c1", "d1", "e1", "f1", "g1", "a1", "b1", "c2", "d2", "e2",
            "f2", "g2", "a2", "b2", "c3", "d3", "e3", "f3", "g3", "a3", "b3", "c4", "d4", "e4", "f4", "g4", "a4", "b4",
            "c5", "d5", "e5", "f5", "g5", "a5", "b5", "c6", "d6", "e6", "f6", "g6", "a6", "b6", "c7", "d7", "e7", "f7",
            "g7", "a7", "b7", "c8"};
    /**
     * Each button's sprite is made from this list in order, so an index here fixes where place()
     * later puts it; idLowerScrollHead, at index 11, goes to 1 + 11 × 1.5 = 17.5.
     */
    private static final String[] BUTTONS = {"idMetronome", "idMetronomeOn", "idRecordButton", "recordingOn",
            "idRecordList", "idProButton", "idUpperZoomIn", "idUpperZoomOut", "idLowerZoomIn", "idLowerZoomOut",
            "idUpperScrollHead", "idLowerScrollHead"};

    /** One screen's systems: upper, lower, menu, colour keys. */
    static class Rig {
        final String name;
        final Function<CSScreen, BaseSystem[]> systems;
        final Class<? extends CSScreen> screenType;

        Rig(String name, Class<? extends CSScreen> screenType, Function<CSScreen, BaseSystem[]> systems) {
            this.name = name;
            this.screenType = screenType;
            this.systems = systems;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Each rig runs the whole class once, and the name returned by toString labels that run.
     */
    @Parameterized.Parameters(name = "{0}")
    public static List<Rig> screens() {
        return Arrays.asList(
                new Rig("dual", DualScreen.class, s -> new BaseSystem[]{
                        new com.fenranor.harmoniumlite.screens.dual.systems.UpperSpriteSystem((DualScreen) s),
                        new com.fenranor.harmoniumlite.screens.dual.systems.LowerSpriteSystem((DualScreen) s),
                        new com.fenranor.harmoniumlite.screens.dual.systems.MenuSystem((DualScreen) s),
                        new com.fenranor.harmoniumlite.screens.dual.systems.ColorKeySystem()}),
                new Rig("twin", TwinScreen.class, s -> new BaseSystem[]{
                        new com.fenranor.harmoniumlite.screens.twin.systems.UpperSpriteSystem((TwinScreen) s),
                        new com.fenranor.harmoniumlite.screens.twin.systems.LowerSpriteSystem((TwinScreen) s),
                        new com.fenranor.harmoniumlite.screens.twin.systems.MenuSystem((TwinScreen) s),
                        new com.fenranor.harmoniumlite.screens.twin.systems.ColorKeySystem()}));
    }

    private final Rig rig;
    private SceneWorld scene;
    private CSScreen screen;
    private BaseSystem upper, lower, menu;

    public TwoKeyboardsTest(Rig rig) {
        this.rig = rig;
    }

    @Before
    public void setUp() throws Exception {
        AppSettings.isProUser = false;
        AppSettings.colorKeyMode = true;
        screen = mock(rig.screenType);
        // The size getters are looked up by name on the rig's screen class and called on the mock,
        // which lets when() stub them.
        when(rig.screenType.getMethod("getWorldWidth").invoke(screen)).thenReturn(67.5f);
        when(rig.screenType.getMethod("getWorldHeight").invoke(screen)).thenReturn(7.2f);
        scene = new SceneWorld(20f, 7.2f).keyboard("upper-", 3.7f, WHITE).keyboard("lower-", 0f, WHITE);
        // The buttons are 0.8 by 0.2 sprites starting at x -20; only the menu test moves them into
        // place.
        for (int i = 0; i < BUTTONS.length; i++) scene.sprite(BUTTONS[i], -20 + i, 7f, 0.8f, 0.2f);
        BaseSystem[] systems = rig.systems.apply(screen);
        upper = systems[0];
        lower = systems[1];
        menu = systems[2];
        scene.start(new SoundSystem(), new CameraSystem(), new CullingSystem(), new MetronomeSystem(screen),
                systems[0], systems[1], systems[2], systems[3]);
        // Both keyboards are scrolled to the start, and a frame runs so that the sprite bounds
        // match the positions the touches are aimed at.
        call(upper, "scrollUpperPianoKeyboard", 0f);
        call(lower, "scrollLowerPianoKeyboard", 0f);
        scene.frame();
    }

    /**
     * Calls the first public method with this name on the system, unboxing the arguments; a
     * missing name fails the test, and with overloads whichever comes first in getMethods is used.
     */
    private static void call(Object target, String method, Object... args) {
        try {
            for (java.lang.reflect.Method m : target.getClass().getMethods()) {
                if (m.getName().equals(method)) {
                    m.invoke(target, args);
                    return;
                }
            }
            throw new AssertionError("No " + method);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The name of the key that the pointer holds on that keyboard, or null. */
    private String pressed(BaseSystem keyboard, int pointer) throws Exception {
        // The pointer index picks the slot in the system's pressed-key array; an empty slot means
        // that pointer holds nothing on this keyboard.
        Object key = ((Object[]) keyboard.getClass().getMethod("getPressedKeys").invoke(keyboard))[pointer];
        return key == null ? null : (String) key.getClass().getField("keyName").get(key);
    }

    private boolean touch(BaseSystem processor, String id, int pointer) {
        int[] at = scene.screenAtSprite(id);
        // The result is whether this system took the touch, which is how the tests check that each
        // keyboard refuses touches in the other's half.
        return ((InputProcessor) processor).touchDown(at[0], at[1], pointer, 0);
    }

    private void tap(String button) {
        touch(menu, button, 0);
    }

    private void place(String button, float x, float y) {
        scene.get(button, Transform.class).setPosition(x, y);
        // The frame lets the bounds systems move the button's touch area to its new position.
        scene.frame();
    }

    @Test
    public void eachKeyboardTakesTouchesOnlyInItsOwnHalf() throws Exception {
        assertFalse(touch(lower, "upper-c3", 0));
        assertTrue(touch(upper, "upper-c3", 0));
        assertEquals("upper-c3", pressed(upper, 0));
        // Both keyboards share one sound per note, so the upper key plays the same soundc3 that a
        // lower c3 would.
        verify(scene.sounds.get("soundc3")).play();

        assertFalse(touch(upper, "lower-e3", 1));
        assertTrue(touch(lower, "lower-e3", 1));
        assertEquals("lower-e3", pressed(lower, 1));
        // Pointer 1 went to the lower keyboard only, so the upper keyboard's slot for it stays
        // empty.
        assertNull(pressed(upper, 1));
        verify(scene.sounds.get("sounde3")).play();
    }

    @Test
    public void aKeyIsLetGoWhenLiftedInTheOtherHalfOrCancelled() throws Exception {
        InputEventPublisher publisher = new InputEventPublisher();
        publisher.addProcessor((InputProcessor) lower);
        publisher.addProcessor((InputProcessor) upper);
        publisher.addProcessor((InputProcessor) menu);
        // Released keys take the look of a0, and e3 that of b0, which has no shadow either.
        Object upperLook = scene.get("upper-a0", VisSprite.class).getRegion().getTexture();
        Object lowerLook = scene.get("lower-b0", VisSprite.class).getRegion().getTexture();
        touch(upper, "upper-c3", 0);
        touch(lower, "lower-e3", 1);
        int[] inLower = scene.screenAtSprite("lower-c3");
        int[] inUpper = scene.screenAtSprite("upper-e3");
        // Each pointer is lifted over the other keyboard, yet the keyboard that holds it still
        // lets go and restores the released look.
        publisher.touchUp(inLower[0], inLower[1], 0, 0);
        publisher.touchUp(inUpper[0], inUpper[1], 1, 0);
        assertNull(pressed(upper, 0));
        assertNull(pressed(lower, 1));
        assertEquals(upperLook, scene.get("upper-c3", VisSprite.class).getRegion().getTexture());
        assertEquals(lowerLook, scene.get("lower-e3", VisSprite.class).getRegion().getTexture());

        touch(upper, "upper-c3", 2);
        touch(lower, "lower-e3", 3);
        // A cancel on the new pointers 2 and 3 lets go in the same way as a lift.
        publisher.touchCancelled(inLower[0], inLower[1], 2, 0);
        publisher.touchCancelled(inUpper[0], inUpper[1], 3, 0);
        assertNull(pressed(upper, 2));
        assertNull(pressed(lower, 3));
    }

    @Test
    public void eachKeyboardZoomsAndScrollsOnItsOwn() {
        call(upper, "upperZoomIn");
        // One zoom step changes the scale by 0.05, so the upper scale becomes 1.05 while the lower
        // stays at 1.
        assertEquals(1.05f, scene.get("upper-c4", Transform.class).getScaleX(), 0f);
        assertEquals(1f, scene.get("lower-c4", Transform.class).getScaleX(), 0f);

        call(lower, "scrollLowerPianoKeyboard", 1f);
        // Scrolling to 1 shifts the lower keyboard by the world width minus the 20-wide viewport:
        // 23 − 47.5 = −24.5. The upper c4 moves only with its zoom, to 23 × 1.05 = 24.15.
        assertEquals(23 - (67.5f - 20f), scene.get("lower-c4", Transform.class).getX(), 1e-3);
        assertEquals(23 * 1.05f, scene.get("upper-c4", Transform.class).getX(), 1e-3);
    }

    @Test
    public void theMenuRoutesEachButton() {
        for (int i = 0; i < BUTTONS.length; i++) place(BUTTONS[i], 1 + i * 1.5f, 6.8f);
        tap("idMetronome");
        tap("idRecordButton");
        // Without pro, the metronome and record buttons both open the paywall instead.
        verify(screen, times(2)).showPaywall();
        verify(screen, never()).showMetronomeDialog();

        AppSettings.isProUser = true;
        tap("idMetronome");
        verify(screen).showMetronomeDialog();
        tap("idRecordButton");
        verify(screen).toggleRecordingState();
        tap("idRecordList");
        verify(screen).showSettings();
        tap("idProButton");
        // The pro button opens the paywall whether or not the user is pro, which makes three calls
        // in all.
        verify(screen, times(3)).showPaywall();

        tap("idUpperZoomIn");
        tap("idUpperZoomIn");
        tap("idUpperZoomOut");
        tap("idLowerZoomOut");
        assertEquals(1.05f, scene.get("upper-c4", Transform.class).getScaleX(), 0f);
        // Two steps in and one out leave the upper keyboard at 1 + 0.05 = 1.05, and one step out
        // brings the lower to 0.95.
        assertEquals(0.95f, scene.get("lower-c4", Transform.class).getScaleX(), 0f);

        float upperC4 = scene.get("upper-c4", Transform.class).getX();
        tap("idLowerScrollHead");
        int[] end = scene.screenAt(19f, 6.9f);
        ((InputProcessor) menu).touchDragged(end[0], end[1], 0);
        assertEquals(19f - 0.4f, scene.get("idLowerScrollHead", Transform.class).getX(), 0.05f);
        // The head's x over 19.2 gives the scroll fraction, 18.6 / 19.2 ≈ 0.969. Times the scaled
        // range 67.5 × 0.95 − 20 = 44.125, that is about 42.75, so c4 lands near 21.85 − 42.75 ≈
        // −20.9 while the upper keyboard does not move.
        assertEquals(23 * 0.95f - (67.5f * 0.95f - 20f) * (18.6f / 19.2f),
                scene.get("lower-c4", Transform.class).getX(), 0.1f);
        assertEquals(upperC4, scene.get("upper-c4", Transform.class).getX(), 0f);
    }

    @Test
    public void theRecordAndMetronomeButtonsShowTheirState() {
        Object recordOff = scene.get("idRecordButton", VisSprite.class).getRegion().getTexture();
        // Turning recording on gives the record button the texture of the recordingOn sprite, and
        // turning it off restores its own.
        call(menu, "setRecordingButtonState", true);
        assertEquals(scene.get("recordingOn", VisSprite.class).getRegion().getTexture(),
                scene.get("idRecordButton", VisSprite.class).getRegion().getTexture());
        call(menu, "setRecordingButtonState", false);
        assertEquals(recordOff, scene.get("idRecordButton", VisSprite.class).getRegion().getTexture());
        call(menu, "setMetronomeState", true);
        assertEquals(scene.get("idMetronomeOn", VisSprite.class).getRegion().getTexture(),
                scene.get("idMetronome", VisSprite.class).getRegion().getTexture());
    }

    @Test
    public void bothKeyboardsTintByNoteAndClearOnRelease() {
        touch(upper, "upper-g3", 0);
        touch(lower, "lower-a2", 0);
        // A frame runs before the tints are read so that the colour-key system has processed both
        // presses.
        scene.frame();
        assertEquals(Color.valueOf("#da0004ff"), scene.get("upper-g3", Tint.class).getTint());
        assertEquals(Color.valueOf("#ff8800ff"), scene.get("lower-a2", Tint.class).getTint());

        int[] at = scene.screenAtSprite("upper-g3");
        ((InputProcessor) upper).touchUp(at[0], at[1], 0, 0);
        scene.frame();
        // Releasing the upper key returns it to white, while the lower key, still held, keeps its
        // colour.
        assertEquals(Color.WHITE, scene.get("upper-g3", Tint.class).getTint());
        assertEquals(Color.valueOf("#ff8800ff"), scene.get("lower-a2", Tint.class).getTint());
    }
}
