/*
 * Pairs a key name with whether that key is pressed.
 */
package com.fenranor.harmoniumlite.screens.twin.beans;

public class Key {
    public String keyName;
    public boolean isPressed;

    public Key(String keyName, boolean isPressed) {
        this.keyName = keyName;
        this.isPressed = isPressed;
    }
}
