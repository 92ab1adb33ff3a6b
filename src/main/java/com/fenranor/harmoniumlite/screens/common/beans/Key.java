/*
 * Holds a note name and whether that key is currently pressed; both fields are public and can be
 * changed by any caller.
 */
package com.fenranor.harmoniumlite.screens.common.beans;

public class Key {
    public String keyName;
    public boolean isPressed;

    public Key(String keyName, boolean isPressed) {
        this.keyName = keyName;
        this.isPressed = isPressed;
    }
}
