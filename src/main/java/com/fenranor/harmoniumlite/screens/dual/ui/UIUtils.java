/*
 * Small factories that build VisUI widgets for the dialogs: named text buttons, labels, aligned
 * tables and two-state image buttons. The name given to a button is stored on the actor.
 */
package com.fenranor.harmoniumlite.screens.dual.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

public class UIUtils {

    /**
     * The values newTable compares against.
     */
    enum DIR {
        RIGHT, LEFT, CENTER
    }

    /**
     * The change listener goes to the button's constructor, so every change on this button reaches
     * it.
     */
    public static VisTextButton newTextButton(String text, String id, UIChangeListener uiChangeListener) {
        VisTextButton visTextButton = new VisTextButton(text, uiChangeListener);
        visTextButton.setName(id);
        return visTextButton;
    }

    public static VisLabel newLabel(String text) {
        return new VisLabel(text);
    }

    /**
     * align is compared by identity with the DIR constants; null or any other enum value leaves
     * the table's default alignment.
     */
    public static VisTable newTable(boolean defaultSpacing, Enum align) {
        VisTable t = new VisTable(defaultSpacing);
        if (align == DIR.CENTER) {
            t.center();
        }

        if (align == DIR.LEFT) {
            t.left();
        }

        if (align == DIR.RIGHT) {
            t.right();
        }
        return t;
    }

    /**
     * up and down are internal file paths. Each call loads two new Textures, and nothing in this
     * method disposes them.
     */
    public static ImageButton newImageButton(String up, String down, String id, UIEventListener hostCallback) {
        ImageButton imageButton = new ImageButton(
                new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal(up)))),
                new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal(down))))
        );
        imageButton.setName(id);
        // Every change event on the button goes to the host's clicked with the button as actor.
        imageButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                hostCallback.clicked(event, actor);
            }
        });
        return imageButton;
    }
}
