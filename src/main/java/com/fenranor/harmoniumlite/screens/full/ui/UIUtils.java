/*
 * Static factories for the VisUI widgets the dialogs and tabs share: named text buttons, labels,
 * aligned tables, and two-state image buttons whose changes are forwarded to a UIEventListener.
 */
package com.fenranor.harmoniumlite.screens.full.ui;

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

    enum DIR {
        RIGHT, LEFT, CENTER
    }

    public static VisTextButton newTextButton(String text, String key, UIChangeListener changeListener){
        VisTextButton visTextButton = new VisTextButton(text, changeListener);
        // The key becomes the actor name, so a listener can tell which button fired from the actor
        // alone.
        visTextButton.setName(key);
        return visTextButton;
    }

    public static VisLabel newLabel(String labelText){
        return new VisLabel(labelText);
    }

    public static VisTable newTable(boolean padDefaults, Enum direction){
        VisTable visTable = new VisTable(padDefaults);
        // direction is compared by identity with the DIR constants; null or any other enum value
        // leaves the table's default alignment.
        if(direction == DIR.CENTER) {
            visTable.center();
        }
        if(direction == DIR.LEFT) {
            visTable.left();
        }
        if(direction == DIR.RIGHT) {
            visTable.right();
        }
        return visTable;
    }

    public static ImageButton newImageButton(String upImagePath, String downImagePath, String actorKey, final UIEventListener uiEventListener) {
        // Each call loads two new Textures from internal files, one for the up state and one for
        // the pressed state.
        ImageButton imageButton =
                new ImageButton(new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal(upImagePath)))),
                        new TextureRegionDrawable(new TextureRegion(new Texture(Gdx.files.internal(downImagePath)))));
        imageButton.setName(actorKey);
        // Every change event from the button, which a click produces, is passed with the actor to
        // uiEventListener.clicked.
        imageButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                uiEventListener.clicked(event, actor);
            }
        });
        return imageButton;
    }
}
