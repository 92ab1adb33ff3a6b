/*
 * Builds the fixed "Practice Lessons" window: a non-draggable tab strip with four tabs above a
 * shared content area, and a Close button at the bottom right. Switching tabs swaps the selected
 * tab's content table into that container. Each tab is given this dialog and reports user actions
 * through onTabEvent, which routes them by tab id to the owning UICanvas.
 */
package com.fenranor.harmoniumlite.screens.full.ui;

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
     * Layout order matters: the tab panel comes first, then a new row holds the close button, and
     * pack must run before centerWindow because centering uses the packed size.
     */
    UITabbedDialog(UICanvas uiCanvas) {
        super("Practice Lessons");
        this.uiCanvas = uiCanvas;
        uiChangeListener = new UIChangeListener(this);
        getTitleLabel().setAlignment(Align.center);

        columnDefaults(0).center();
        createPanel();

        row();
        addActionButton();
        pack();
        centerWindow();
        setMovable(false);
    }

    private void addActionButton() {
        VisTable actionContainer = new VisTable();
        VisTextButton closeButton = UIUtils.newTextButton("Close", ID_BTN_CLOSE, uiChangeListener);
        closeButton.pad(10f, 20f, 10f, 20f);

        actionContainer.add(closeButton).grow();
        add(actionContainer).pad(0, 10, 20, 20).align(Align.right);
    }

    private void createPanel() {
        TableUtils.setSpacingDefaults(this);

        VisTable container = new VisTable(true);

        TabbedPane.TabbedPaneStyle tabbedStyle = VisUI.getSkin().get("default", TabbedPane.TabbedPaneStyle.class);
        // The style object comes from the skin, so turning off dragging here changes the shared
        // "default" style for every pane later built from it.
        tabbedStyle.draggable = false;
        final TabbedPane tabbedPane = new TabbedPane(tabbedStyle);
        tabbedPane.addListener(new TabbedPaneAdapter() {
            @Override
            public void switchedTab(Tab tab) {
                container.clearChildren();
                container.add(tab.getContentTable()).expand().fill();
            }
        });
        tabbedPane.add(new UILoopsTab(" Loops ", this));
        tabbedPane.add(new UILessonsTab(" Lessons ", this));
        tabbedPane.add(new UISoundTab(" Sounds ", this));
        tabbedPane.add(new UISettingsTab(" Settings ", this));
        // Selecting tab 0 fires switchedTab, which fills the container before the first layout.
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

    void onTabEvent(String uiEvent, String uiEventData) {
        // Ids not listed are ignored. Lesson and settings actions close the window before
        // forwarding, while loop and sound actions leave it open.
        switch (uiEvent) {
            case "TAB_LOOPS":
                uiCanvas.onLoopEvent(uiEventData);
                break;
            case "TAB_ID_LESSONS":
                close();
                CS.debug(uiEventData);
                uiCanvas.onLessonEvent(uiEventData);
                break;
            case "TAB_ID_SOUND":
                // Empty data, or data made only of dashes, is logged and dropped; "--" becomes ""
                // after the replace.
                if (uiEventData.replace("-", "").length() == 0) {
                    CS.debug(uiEventData);
                    return;
                }
                // "Ghe" and "Ke" go to the left drum; every other sound name goes to the right
                // drum.
                if (!uiEventData.equals("Ghe") && !uiEventData.equals("Ke")) {
                    uiCanvas.onSoundsEvent(UISoundTab.DRUMS.ID_RIGHT_DRUM, uiEventData);
                } else {
                    uiCanvas.onSoundsEvent(UISoundTab.DRUMS.ID_LEFT_DRUM, uiEventData);
                }
                break;
            case "TAB_SETTINGS":
                close();
                uiCanvas.onSettingsEvent(uiEventData);
                break;
        }
    }
}
