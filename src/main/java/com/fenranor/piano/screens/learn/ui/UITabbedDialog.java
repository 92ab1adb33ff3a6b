/*
 * Shows a fixed, centred modal window with four tabs (loops, lessons, sounds, settings) above a
 * right-aligned Close button, and turns user actions into calls on the owning UICanvas. Each tab
 * receives this dialog and reports back through onTabEvent, which picks a canvas callback from the
 * tab id. The Close button is wired through a UIChangeListener that calls clicked, which closes
 * the window and tells the canvas.
 */
package com.fenranor.piano.screens.learn.ui;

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

    /**
     * The panel is built before row() and the button so the button sits on its own row below it,
     * and pack() runs before centerWindow() so centring uses the final size.
     */
    UITabbedDialog(UICanvas uiCanvas){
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
        VisTable table = new VisTable();
        VisTextButton btnYes = UIUtils.newTextButton("Close", ID_BTN_CLOSE, uiChangeListener);
        btnYes.pad(10, 20, 10, 20);
        table.add(btnYes).grow();
        add(table).pad(0, 10, 20, 20).align(Align.right);
    }

    private void createPanel() {

        // Setting up the spacing for tables
        TableUtils.setSpacingDefaults(this);
        // Holds only the content table of the selected tab; the switch listener empties and
        // refills it on every tab change.
        VisTable container = new VisTable(true);

        // Skin.get returns the skin's stored style object, so turning off dragging here also
        // applies to any other TabbedPane that uses the "default" style.
        TabbedPane.TabbedPaneStyle paneStyle = VisUI.getSkin().get("default", TabbedPane.TabbedPaneStyle.class);
        paneStyle.draggable = false;
        TabbedPane tabbedPane = new TabbedPane(paneStyle);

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
        // Runs after the listener is attached so the first tab's content is put into the
        // container; switching before that would leave the container empty until the user picks a
        // tab.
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

    private static String ID_BTN_CLOSE = "ID_BTN_CLOSE";

    void onTabEvent(String tabId, String extraData) {

        // Tab ids that match no case are ignored.
        switch (tabId){
            case "TAB_ID_SOUND":
                // Values that are empty or made only of hyphens, such as "--", are only logged and
                // no sound is triggered; extraData must not be null because replace is called on
                // it.
                if (extraData.replace("-","").length() == 0){
                    CS.debug(extraData);
                }else if (extraData.equals("Ghe") || extraData.equals("Ke")) {
                    uiCanvas.onSoundsEvent(UISoundTab.DRUMS.ID_LEFT_DRUM, extraData);
                }else{
                    uiCanvas.onSoundsEvent(UISoundTab.DRUMS.ID_RIGHT_DRUM, extraData);
                }
                break;
            case "TAB_LOOPS":
                uiCanvas.onLoopEvent(extraData);
                break;
            case "TAB_SETTINGS":
                // Settings and lesson events close the dialog before forwarding, while loop and
                // sound events leave it open so the user can keep choosing.
                close();
                uiCanvas.onSettingsEvent(extraData);
                break;
            case "TAB_ID_LESSONS":
                close();
                CS.debug(extraData);
                uiCanvas.onLessonEvent(extraData);
                break;
        }
    }
}
