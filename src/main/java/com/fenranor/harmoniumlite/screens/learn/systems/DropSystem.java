package com.fenranor.harmoniumlite.screens.learn.systems;

import com.artemis.BaseSystem;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.fenranor.harmoniumlite.AppData;
import com.fenranor.harmoniumlite.components.Bounds;
import com.fenranor.harmoniumlite.screens.learn.LearnScreen;
import com.fenranor.harmoniumlite.services.EntityCloner;
import com.kotcrab.vis.runtime.component.Invisible;
import com.kotcrab.vis.runtime.component.Transform;
import com.kotcrab.vis.runtime.component.VisSprite;
import com.kotcrab.vis.runtime.system.VisIDManager;
import com.kotcrab.vis.runtime.util.AfterSceneInit;

import cslibgdxutils.CS;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the stored lesson: its notes fall from the top of the world onto their keys, each landing
 * when it is due at the lesson's tempo. The first key press starts the lesson; it stops again once
 * every note has passed.
 */
public class DropSystem extends BaseSystem implements AfterSceneInit {

    /** The hidden sprite that every falling note is cloned from. */
    private static final String NOTE = "idNote";
    /**
     * Tempo is in beats per minute, stepped by 10 and held between 20 and 300.
     */
    static final int TEMPO_STEP = 10;
    static final int MIN_TEMPO = 20;
    static final int MAX_TEMPO = 300;
    /** How far, in world units, a note falls in one beat. */
    static final float UNITS_PER_BEAT = 1f;

    VisIDManager idManager;
    SpriteSystem spriteSystem;
    ComponentMapper<Transform> transformCm;
    ComponentMapper<VisSprite> spriteCm;

    private final LearnScreen learnScreen;
    private final List<Note> notes = new ArrayList<>();
    private EntityCloner entityCloner;
    private Entity noteTemplate;
    /**
     * Overwritten by the stored lesson's tempo.
     */
    private int tempo = 60;
    /** The lesson's position in beats; the first note lands at 0. */
    private float beat;
    private boolean started = false;

    /**
     * One note of the lesson: its key, when it starts and how long it lasts in beats, and the
     * keyboard scroll it asks for, if any.
     */
    static class Note {
        final String key;
        final float startBeat;
        final float beats;
        final Float scroll;
        /**
         * The falling clone; null until the note comes within the world's height, and again after
         * it passes.
         */
        Entity entity;
        /**
         * Set once the note's last beat is over; cleared by rewind.
         */
        boolean passed;

        Note(String key, float startBeat, float beats, Float scroll) {
            this.key = key;
            this.startBeat = startBeat;
            this.beats = beats;
            this.scroll = scroll;
        }
    }

    public DropSystem(LearnScreen learnScreen) {
        this.learnScreen = learnScreen;
    }

    @Override
    public void afterSceneInit() {
        entityCloner = new EntityCloner(world);
        noteTemplate = idManager.get(NOTE);
        String melody = CS.csPrefs.getStringValue(AppData.pref_key_current_melody, null);
        if (melody == null) {
            CS.error("No lesson stored");
            return;
        }
        // The melody is stored as LearnAdapter writes it; each note is "note-duration[-scroll]", its
        // note in either case ("C4" is the key "c4").
        JsonValue json = new JsonReader().parse(melody);
        tempo = json.getInt("tempo");
        spriteSystem.setZoomLevel(json.getFloat("zoom"));
        spriteSystem.setPianoScrollLevel(json.getFloat("scroll"));
        // Notes play back to back, each starting where the one before ends: "C4-1", "D4-2", "E4-1"
        // start at beats 0, 1 and 3.
        float start = 0;
        for (String note : json.get("notes").asStringArray()) {
            String[] parts = note.split("-");
            float beats = Float.parseFloat(parts[1]);
            // A third part, when present, is the keyboard scroll to set as the note appears.
            notes.add(new Note(parts[0].toLowerCase(), start, beats, parts.length > 2 ? Float.valueOf(parts[2]) : null));
            start += beats;
        }
        rewind();
    }

    public void startLesson() {
        // A lesson with no notes never starts, and a call while running does nothing.
        if (!started && !notes.isEmpty()) {
            started = true;
        }
    }

    /** Starts the lesson again from its first note. */
    public void restart() {
        rewind();
        startLesson();
    }

    public void tempoPlus() {
        // Clamped, so a step past 300 stays at 300.
        tempo = Math.min(MAX_TEMPO, tempo + TEMPO_STEP);
        learnScreen.showToast("Tempo " + tempo, 1);
    }

    public void tempoMin() {
        tempo = Math.max(MIN_TEMPO, tempo - TEMPO_STEP);
        learnScreen.showToast("Tempo " + tempo, 1);
    }

    @Override
    protected void processSystem() {
        if (!started) return;
        // Advances by seconds times beats per second; at 120 bpm, 0.5 s adds one beat.
        beat += world.getDelta() * tempo / 60f;

        boolean allPassed = true;
        for (Note note : notes) {
            if (note.passed) continue;
            // A note keeps falling past its key for its whole length and is removed once its start
            // plus its length is reached.
            if (beat >= note.startBeat + note.beats) {
                note.passed = true;
                removeFallingNote(note);
                continue;
            }
            allPassed = false;
            // Reaches the key's top exactly at startBeat. With the key top at 2, a note due at
            // beat 4 is at 6 when beat is 0.
            float y = keyTop(note) + (note.startBeat - beat) * UNITS_PER_BEAT;
            // Cloned only once it would show inside the world, so notes far ahead hold no entity.
            if (note.entity == null && y < learnScreen.getWorldHeight()) {
                note.entity = entityCloner.cloneEntity(noteTemplate);
                note.entity.edit().remove(Invisible.class);
                // The note's scroll applies when it appears, not when it lands.
                if (note.scroll != null) spriteSystem.setPianoScrollLevel(note.scroll);
            }
            if (note.entity != null) {
                Bounds key = spriteSystem.getKeyBounds(note.key);
                Transform transform = transformCm.get(note.entity);
                // Follows the key every frame, so zoom and scroll move the note too. Width is
                // scaled to the key and height left as is.
                transform.setPosition(key.getX(), y);
                transform.setScale(key.getWidth() / spriteCm.get(note.entity).getWidth(), 1);
            }
        }
        // Once every note has passed, the lesson rewinds and waits for the next start.
        if (allPassed) {
            rewind();
        }
    }

    /** Back before the first note, which then falls from the top; nothing runs until started. */
    private void rewind() {
        started = false;
        for (Note note : notes) {
            removeFallingNote(note);
            note.passed = false;
        }
        // Starts below zero by the first note's fall distance, so it appears at the top: in a
        // world 10 high with the key top at 2, beat starts at -8.
        beat = notes.isEmpty() ? 0 : -(learnScreen.getWorldHeight() - keyTop(notes.get(0))) / UNITS_PER_BEAT;
    }

    private float keyTop(Note note) {
        // A lesson key must match a keyboard key name, since its bounds are looked up by it.
        Bounds key = spriteSystem.getKeyBounds(note.key);
        return key.getY() + key.getHeight();
    }

    private void removeFallingNote(Note note) {
        if (note.entity != null) {
            note.entity.deleteFromWorld();
            // Cleared so that a second call for the same note does nothing.
            note.entity = null;
        }
    }
}
