/*
 * Shows a fixed, centred window with four tabs (Loops, Lessons, Sounds, Settings) above a Close
 * button. The tab pane swaps the selected tab's content table into one shared container. Each tab
 * reports its events back through onTabEvent, which routes them by tab id to the owning UICanvas.
 * Lesson and settings events close the window first, while loop and sound events leave it open.
 * Clicking Close closes the window and then tells the canvas the dialog is gone.
 */
package com.fenranor.piano.screens.full.ui;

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
    private static String ID_BTN_CLOSE = "ID_BTN_CLOSE";
    private UICanvas uiCanvas;
    private UIChangeListener uiChangeListener;
    /**
     * The order matters: the tab panel fills the first row, row() starts a second row for the
     * button, and pack() runs only after all content exists so the window is sized to fit.
     * centerWindow() follows pack() so it centres on the final size.
     */
    UITabbedDialog(UICanvas uiCanvas) {
        super("Practice Lessons");
        this.uiCanvas = uiCanvas;
        this.uiChangeListener = new UIChangeListener(this);

        getTitleLabel().setAlignment(Align.center);
        columnDefaults(0).center();

        createPanel();
        row(); //create new row
        addActionButton();

        pack(); // set Size Based on its Content
        centerWindow();
        setMovable(false);
    }

    private void addActionButton(){
        VisTable buttonTable = new VisTable();
        // The button is tied to uiChangeListener, which was built with this dialog, so its clicks
        // come back to clicked().
        VisTextButton btnOK = UIUtils.newTextButton("Close", ID_BTN_CLOSE, uiChangeListener);
        btnOK.pad(10, 20, 10, 20);
        buttonTable.add(btnOK).grow();

        add(buttonTable).pad(0, 10, 20, 20).align(Align.right);
    }

    private void createPanel() {
        TableUtils.setSpacingDefaults(this);

        final VisTable container = new VisTable(true);


        TabbedPane.TabbedPaneStyle tabbedPaneStyle = VisUI.getSkin().get("default", TabbedPane.TabbedPaneStyle.class);
        // Turning off dragging stops the tab buttons from being reordered by the user.
        tabbedPaneStyle.draggable = false;

        TabbedPane tabbedPane = new TabbedPane(tabbedPaneStyle);
        // The container only ever holds the current tab's content: it is cleared and refilled on
        // every switch, so content from earlier tabs never piles up.
        tabbedPane.addListener(new TabbedPaneAdapter() {
            @Override
            public void switchedTab(Tab tab) {
                // we attach this to the table whenever it changes tabs.
                container.clearChildren();
                container.add(tab.getContentTable()).expand().fill();
            }
        });

        tabbedPane.add(new UILoopsTab(" Loops ", this));
        tabbedPane.add(new UILessonsTab(" Lessons ", this));
        tabbedPane.add(new UISoundTab(" Sounds ", this));
        tabbedPane.add(new UISettingsTab(" Settings ", this));

        // Selecting the first tab after the listener is attached fires switchedTab, so the
        // container starts out showing the Loops content.
        tabbedPane.switchTab(0);

        add(tabbedPane.getTable()).expandX().fillX();
        row();
        add(container).expand().grow();

        centerWindow();
    }

    @Override
    public void clicked(ChangeListener.ChangeEvent event, Actor actor) {
        close();
        uiCanvas.onDialogClosed();
    }

    /**
     * Tab ids are matched as exact strings, and any unknown id is silently ignored.
     */
    void onTabEvent(String tab, String event) {

        switch (tab) {
            case "TAB_LOOPS":
                uiCanvas.onLoopEvent(event);
                break;

            case "TAB_ID_LESSONS":
                close();
                CS.debug(event);
                uiCanvas.onLessonEvent(event);
                break;

            case "TAB_SETTINGS":
                close();
                uiCanvas.onSettingsEvent(event);
                break;

            case "TAB_ID_SOUND":
                // An event made only of dashes, e.g. "--", becomes "" here and is only logged,
                // never passed on as a sound.
                String keyStr = event.replace("-", "");

                if (keyStr.length() == 0) {
                    CS.debug(event);
                }
                else {
                    // Only "Ghe" and "Ke" go to the left drum; any other non-dash event, e.g.
                    // "Na", goes to the right drum.
                    if (event.equals("Ghe") || event.equals("Ke")) {
                        uiCanvas.onSoundsEvent(UISoundTab.DRUMS.ID_LEFT_DRUM, event);
                    }
                    else {
                        uiCanvas.onSoundsEvent(UISoundTab.DRUMS.ID_RIGHT_DRUM, event);
                    }
                }

                break;

            default:
                break;
        }
    }
}
