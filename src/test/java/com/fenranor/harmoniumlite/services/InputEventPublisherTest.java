/*
 * Checks that InputEventPublisher hands a touch to its processors in the order they were added and
 * stops at the first that takes it. With no processors, it returns false. Each test processor
 * writes its name to heard and returns a fixed answer.
 */
package com.fenranor.harmoniumlite.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.InputAdapter;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class InputEventPublisherTest {
    private final List<String> heard = new ArrayList<>();

    /**
     * Records that the touch reached it, then returns takes as its answer.
     */
    private InputAdapter processor(String name, boolean takes) {
        return new InputAdapter() {
            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                heard.add(name);
                return takes;
            }
        };
    }

    @Test
    public void aTouchIsHandedOnInOrderUntilAProcessorTakesIt() {
        InputEventPublisher publisher = new InputEventPublisher();
        InputAdapter keys = processor("keys", false);
        publisher.addProcessor(keys);
        publisher.addProcessor(processor("menu", true));
        publisher.addProcessor(processor("late", true));
        // keys passes, menu takes the touch, so late is never asked.
        assertTrue(publisher.touchDown(1, 1, 0, 0));
        assertEquals(List.of("keys", "menu"), heard);

        heard.clear();
        // With keys removed, menu is first and takes the touch alone.
        publisher.removeProcessor(keys);
        publisher.touchDown(1, 1, 0, 0);
        assertEquals(List.of("menu"), heard);
        assertFalse(new InputEventPublisher().touchDown(1, 1, 0, 0));
    }
}
