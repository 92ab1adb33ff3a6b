/*
 * Shows a non-movable window with four tabs (loops, lessons, sounds, settings) above a
 * right-aligned Close button, and forwards events from those tabs to the canvas. Each tab is built
 * with this dialog, and onTabEvent sends the value to a UICanvas handler chosen by event id. The
 * Close button's listener is built around this dialog, and clicked closes the window and calls
 * onDialogClosed. The constructor adds the tab panel before the button row, then packs and centers
 * so the size covers both rows.
 */
package com.fenranor.harmoniumlite.screens.dual.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.util.TableUtils;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;
import com.kotcrab.vis.ui.widget.VisWindow;
import com.kotcrab.vis.ui.widget.tabbedpane.Tab;
import com.kotcrab.vis.ui.widget.tabbedpane.TabbedPane;
import com.kotcrab.vis.ui.widget.tabbedpane.TabbedPaneAdapter;

import cslibgdxutils.CS;

public class UITabbedDialog extends VisWindow implements UIEventListener {

    private UICanvas uiCanvas;
    private UIChangeListener uiChangeListener;

    private static String ID_BTN_CLOSE = "ID_BTN_CLOSE";

    UITabbedDialog(UICanvas uiCanvas) {
        super("Practice Lessons");
        this.uiCanvas = uiCanvas;

        // Must exist before addActionButton, which hands it to the Close button.
        uiChangeListener = new UIChangeListener(this);
        getTitleLabel().setAlignment(Align.center);

        // Every row here holds a single cell, so this default centers both the panel and the
        // button row.
        columnDefaults(0).center();

        createPanel();

        row();
        addActionButton();

        // Packing after both rows are added sizes the window to fit them, and centering afterwards
        // uses that final size.
        pack();
        centerWindow();
        setMovable(false);
    }

    private void addActionButton() {
        VisTable visTable = new VisTable();

        VisTextButton visTextButton = UIUtils.newTextButton("Close",ID_BTN_CLOSE, uiChangeListener);
        visTextButton.pad(10,20,10,20);
        visTable.add(visTextButton).grow();
        add(visTable).pad(0,10,20,20).align(Align.right);
    }

    private void createPanel() {

        TableUtils.setSpacingDefaults(this);
        VisTable container = new VisTable(true);
        final TabbedPane.TabbedPaneStyle style = VisUI.getSkin().get("default", TabbedPane.TabbedPaneStyle.class);
        // Skin.get returns the skin's stored style object, so turning off dragging here changes
        // that "default" style for every pane that uses it.
        style.draggable = false;
        TabbedPane pane = new TabbedPane(style);
        // Registered before any tab is added or switched to, so activating the first tab already
        // fills the content container.
        pane.addListener(new TabbedPaneAdapter() {
            @Override
            public void switchedTab (Tab tab) {
                container.clearChildren();
                container.add(tab.getContentTable()).expand().fill();
            }
        });

        pane.add(new UILoopsTab(" Loops ", this));
        pane.add(new UILessonsTab(" Lessons ", this));
        pane.add(new UISoundTab(" Sounds ", this));
        pane.add(new UISettingsTab(" Settings ", this));
        // Index 0 is the Loops tab, the first one added.
        pane.switchTab(0);

        add(pane.getTable()).expandX().fillX();
        row();
        add(container).expand().grow();

        centerWindow();
    }

    @Override
    public void clicked(ChangeListener.ChangeEvent event, Actor actor) {
        close();
        uiCanvas.onDialogClosed();
    }

    void onTabEvent(String eventId, String value) {
        switch (eventId) {
            case "TAB_ID_SOUND":
                // A value made only of dashes, or an empty one, is just logged; "Ghe" and "Ke" go
                // to the left drum and any other value to the right drum, so "--" is logged and
                // "Na" goes right.
                if (value.replace("-", "").length() == 0) {
                    CS.debug(value);
                } else if (value.equals("Ghe") || value.equals("Ke")) {
                    uiCanvas.onSoundsEvent(UISoundTab.DRUMS.ID_LEFT_DRUM, value);
                } else {
                    uiCanvas.onSoundsEvent(UISoundTab.DRUMS.ID_RIGHT_DRUM, value);
                }
                break;
            case "TAB_ID_LESSONS":
                // Lesson and settings events close the window before forwarding, while loop and
                // sound events leave it open; onDialogClosed is not called on this path.
                close();
                CS.debug(value);
                uiCanvas.onLessonEvent(value);
                break;
            case "TAB_SETTINGS":
                close();
                uiCanvas.onSettingsEvent(value);
                break;
            case "TAB_LOOPS":
                uiCanvas.onLoopEvent(value);
                break;
            default:
                break;
        }
    }
}
