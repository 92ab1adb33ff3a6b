/*
 * Runs the learn screen's systems in a SceneWorld keyboard scene with hidden note sprites. A
 * three-note lesson is stored in the mocked preferences as LearnAdapter stores it. Each test steps
 * the world with a chosen delta and reads which idNote entities are visible and where they are.
 * The tests check that notes fall only once the lesson starts, land on their keys and scroll the
 * keyboard. They also check that tempo steps set the fall speed, that restart starts over, and
 * that menu buttons and the scroll head act.
 */
package com.fenranor.harmoniumlite.screens.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.artemis.Entity;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.fenranor.harmoniumlite.AppData;
import com.fenranor.harmoniumlite.screens.SceneWorld;
import com.fenranor.harmoniumlite.screens.common.systems.CameraSystem;
import com.fenranor.harmoniumlite.screens.common.systems.SoundSystem;
import com.fenranor.harmoniumlite.screens.learn.systems.ColorKeySystem;
import com.fenranor.harmoniumlite.screens.learn.systems.DropSystem;
import com.fenranor.harmoniumlite.screens.learn.systems.MenuSystem;
import com.fenranor.harmoniumlite.screens.learn.systems.SpriteSystem;
import com.fenranor.harmoniumlite.services.AppSettings;
import com.kotcrab.vis.runtime.component.Invisible;
import com.kotcrab.vis.runtime.component.Tint;
import com.kotcrab.vis.runtime.component.Transform;
import com.kotcrab.vis.runtime.component.VisSprite;
import com.kotcrab.vis.runtime.system.VisIDManager;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The learn screen's systems with a stored lesson, as LearnAdapter stores it. */
public class LearnTest {
    /**
     * The same white-key layout as the full screen, one unit apart from x 0.
     */
    private static final String[] WHITE = {"c3", "d3", "e3", "f3", "g3", "a3", "b3", "c4", "d4", "e4", "f4",
            "g4", "a4", "b4", "c5", "d5", "e5", "f5", "g5", "a5", "b5", "c6", "d6"};
    /**
     * D3# is written in capitals yet must find the d3# key; its last field asks for a scroll of
     * 0.25, which the falling-notes test checks.
     */
    private static final String MELODY = "{\"title\":\"Sargam\",\"tempo\":60,\"zoom\":1.0,\"scroll\":0.0,"
            + "\"notes\":[\"c3-1\",\"D3#-2-0.25\",\"e3-1\"]}";

    private SceneWorld scene;
    private LearnScreen screen;
    private SpriteSystem sprites;
    private DropSystem drops;
    private MenuSystem menu;

    @Before
    public void setUp() {
        // Static and shared across tests, so it is set here for the tint test.
        AppSettings.colorKeyMode = true;
        screen = mock(LearnScreen.class);
        // The 29.8 world width against the 12 view gives a hidden width of 17.8 for scrolling; the
        // height 7.2 is the top notes fall from.
        when(screen.getWorldWidth()).thenReturn(29.8f);
        when(screen.getWorldHeight()).thenReturn(7.2f);
        // The idNote sprites start hidden; fallingNotes counts only those that have lost their
        // Invisible component.
        scene = new SceneWorld(12f, 7.2f).keyboard("", 0f, WHITE).hidden("idNote");
        for (String id : new String[]{"idScrollHead", "idRecordButton", "recordingOn", "idRecordList", "idRestart",
                "idTempoPlus", "idTempoMin", "idFullMode"}) {
            scene.sprite(id, 0, 0, 0, 0);
        }
        // Stubbed before the world starts, so the stored lesson is in place when the systems are
        // set up.
        when(scene.prefs.getString(AppData.pref_key_current_melody, null)).thenReturn(MELODY);
        sprites = new SpriteSystem(screen);
        drops = new DropSystem(screen);
        menu = new MenuSystem(screen);
        scene.start(new SoundSystem(), new CameraSystem(), sprites, drops, menu, new ColorKeySystem());
    }

    /**
     * Visible notes in VisIDManager's order; the tests take index 0 as the first note of the
     * lesson.
     */
    private List<Entity> fallingNotes() {
        Array<Entity> notes = scene.world.getSystem(VisIDManager.class).getMultiple("idNote");
        List<Entity> falling = new ArrayList<>();
        for (Entity note : notes) if (note.getComponent(Invisible.class) == null) falling.add(note);
        return falling;
    }

    /**
     * Runs one world step with the given delta, so a large delta moves notes in a single jump.
     */
    private void play(float seconds) {
        scene.world.setDelta(seconds);
        scene.world.process();
    }

    /**
     * Presses the key's screen point with pointer 0.
     */
    private void pressKey(String key) {
        int[] at = scene.screenAtSprite(key);
        sprites.touchDown(at[0], at[1], 0, 0);
    }

    @Test
    public void theStoredLessonSetsTheKeyboardAndWaitsForTheFirstKey() {
        // The stored scroll of 0 leaves c3 at x 0, and with no key pressed 3 seconds pass without
        // a note appearing.
        assertEquals(0f, scene.get("c3", Transform.class).getX(), 1e-4);
        play(3f);
        assertTrue(fallingNotes().isEmpty());
    }

    @Test
    public void notesFallOntoTheirKeysAndLandWhenDue() {
        // The first key press starts the lesson.
        pressKey("g3");
        // The first note falls from the top (7.2) to its key's top (3) in 4.2 beats of a second.
        play(1.2f);
        // Notes follow their keys' bounds, which catch up with a scroll on the next frame.
        scene.frame();
        // Two notes are out: the first has come down 1.2 to 6, and the second, shown later, is at
        // 7.
        List<Entity> falling = fallingNotes();
        assertEquals(2, falling.size());
        Transform first = falling.get(0).getComponent(Transform.class);
        assertEquals(scene.get("c3", Transform.class).getX(), first.getX(), 1e-4);
        assertEquals(6f, first.getY(), 1e-3);
        Transform second = falling.get(1).getComponent(Transform.class);
        assertEquals(7f, second.getY(), 1e-3);
        // The d3# note asks for its scroll as it appears.
        assertEquals(-0.25f * (29.8f - 12f), scene.get("c3", Transform.class).getX(), 1e-3);
        assertEquals(scene.get("d3#", Transform.class).getX(), second.getX(), 1e-4);

        // Three more seconds make 4.2 in all, bringing the first note to its key's top at 3.
        play(3f);
        assertEquals(3f, first.getY(), 1e-3);
        // One second later two notes still show, and after ten more every note is gone.
        play(1f);
        assertEquals(2, fallingNotes().size());
        play(10f);
        assertTrue(fallingNotes().isEmpty());
    }

    @Test
    public void tempoStepsByTenWithinItsLimitsAndSetsTheSpeed() {
        // From the stored 60, one step up gives 70, shown with a toast length of 1.
        drops.tempoPlus();
        verify(screen).showToast("Tempo 70", 1);
        // Thirty more steps would pass 300, so the tempo is capped there; forty steps down stop at
        // 20.
        for (int i = 0; i < 30; i++) drops.tempoPlus();
        verify(screen, org.mockito.Mockito.atLeastOnce()).showToast("Tempo 300", 1);
        for (int i = 0; i < 40; i++) drops.tempoMin();
        verify(screen, org.mockito.Mockito.atLeastOnce()).showToast("Tempo 20", 1);

        // Four steps up from 20 bring the tempo back to 60, so the fall speed matches the other
        // tests; startLesson starts without a key press.
        for (int i = 0; i < 4; i++) drops.tempoPlus();
        drops.startLesson();
        // At 60 beats a minute 1.2 s brings the first note 1.2 units down from the top.
        play(1.2f);
        assertEquals(6f, fallingNotes().get(0).getComponent(Transform.class).getY(), 1e-3);
    }

    @Test
    public void restartStartsTheLessonOverFromTheTop() {
        // After 4 seconds a restart hides every note by the next frame, and the first note falls
        // from the top again, reaching 6 after 1.2 seconds.
        drops.startLesson();
        play(4f);
        drops.restart();
        scene.frame();
        assertTrue(fallingNotes().isEmpty());
        play(1.2f);
        assertEquals(6f, fallingNotes().get(0).getComponent(Transform.class).getY(), 1e-3);
    }

    @Test
    public void theMenuRestartsChangesTempoAndSwitchesToFullMode() {
        // Placed at x 1, 3, 5 and 7 on one row and sized 1 by 0.5, so each touch hits one button.
        String[] buttons = {"idRestart", "idTempoPlus", "idTempoMin", "idFullMode"};
        for (int i = 0; i < buttons.length; i++) {
            scene.get(buttons[i], Transform.class).setPosition(1 + 2 * i, 6.5f);
            scene.get(buttons[i], VisSprite.class).setSize(1f, 0.5f);
        }
        scene.frame();
        for (String button : buttons) {
            int[] at = scene.screenAtSprite(button);
            menu.touchDown(at[0], at[1], 0, 0);
        }
        // Tempo plus then minus gives 70 then 60 again; full mode is asked of the screen.
        verify(screen).showToast("Tempo 70", 1);
        verify(screen).showToast("Tempo 60", 1);
        verify(screen).fullMode();
        // The restart button also starts the lesson, so after 1.2 seconds two notes are out as
        // after a key press.
        play(1.2f);
        assertEquals(2, fallingNotes().size());
    }

    @Test
    public void theScrollHeadDragsTheKeyboardAndTheRecordButtonShowsItsState() {
        // The head is 0.8 wide, so its x runs over 12 − 0.8 = 11.2.
        scene.get("idScrollHead", Transform.class).setPosition(1f, 6.5f);
        scene.get("idScrollHead", VisSprite.class).setSize(0.8f, 0.5f);
        scene.frame();
        int[] at = scene.screenAtSprite("idScrollHead");
        assertTrue(menu.touchDown(at[0], at[1], 0, 0));
        int[] end = scene.screenAt(6.4f, 6.7f);
        menu.touchDragged(end[0], end[1], 0);
        // A drag to 6.4 puts the head's left edge at 6; the keyboard scrolls by 6 / 11.2 ≈ 0.536
        // of 17.8, so c3 goes to about −9.5.
        assertEquals(6f, scene.get("idScrollHead", Transform.class).getX(), 0.05f);
        assertEquals(-6f / 11.2f * (29.8f - 12f), scene.get("c3", Transform.class).getX(), 0.1f);

        // The record button takes recordingOn's texture while recording and gets its own back
        // afterwards.
        Object recordOff = scene.get("idRecordButton", VisSprite.class).getRegion().getTexture();
        menu.setRecordingButtonState(true);
        assertEquals(scene.get("recordingOn", VisSprite.class).getRegion().getTexture(),
                scene.get("idRecordButton", VisSprite.class).getRegion().getTexture());
        menu.setRecordingButtonState(false);
        assertEquals(recordOff, scene.get("idRecordButton", VisSprite.class).getRegion().getTexture());
    }

    @Test
    public void pressedKeysAreTintedByNote() {
        // f3 takes its note's tint on the frame after the press and turns white on the frame after
        // release.
        pressKey("f3");
        scene.frame();
        assertEquals(Color.valueOf("#0009ffff"), scene.get("f3", Tint.class).getTint());
        sprites.touchUp(0, 0, 0, 0);
        scene.frame();
        assertEquals(Color.WHITE, scene.get("f3", Tint.class).getTint());
    }
}
