/*
 * Shows a non-movable window with one Recordings tab above a Close button, and acts on the events
 * that tab reports. onTabEvent treats values beginning with DELETE or SHARE as a command on one
 * recording file; any other value is passed to the canvas as a chosen recording. The Close button
 * leads to clicked, which closes the window and tells the canvas.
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

import java.io.File;

public class UITabbedListDialog extends VisWindow implements UIEventListener {

    private UICanvas uiCanvas;
    private UIChangeListener uiChangeListener;

    private static String ID_BTN_CLOSE = "ID_BTN_CLOSE";

    UITabbedListDialog(UICanvas uiCanvas) {
        super("Audio Recordings");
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
        // This changes the skin's shared "default" style object, the same one other tabbed dialogs
        // fetch.
        style.draggable = false;
        TabbedPane pane = new TabbedPane(style);
        // Registered before the tab is added and selected, so the first switch already places its
        // content.
        pane.addListener(new TabbedPaneAdapter() {
            @Override
            public void switchedTab (Tab tab) {
                container.clearChildren();
                container.add(tab.getContentTable()).expand().fill();
            }
        });

        pane.add(new UIRecordingsTab(" Recordings ", this));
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
        // Command values have the form "ACTION#id": "DELETE#42" gives action "DELETE" and id "42".
        // A value without '#' makes index 1 throw ArrayIndexOutOfBoundsException, and any action
        // other than exactly "DELETE" takes the share branch.
        if (value.startsWith("DELETE") || value.startsWith("SHARE")) {
            // The window is closed and the canvas told before the file is touched, so the list no
            // longer shows while a deletion happens.
            close();
            uiCanvas.onDialogClosed();
            String action = value.split("#")[0];
            String recordingId = value.split("#")[1];
            CS.debug(action + " # " + recordingId );
            if (action.equals("DELETE")) {
                // File.delete reports failure only through its boolean result, which is dropped
                // here.
                new File(CS.csAudioRecorder.getExternalFilepath(recordingId)).delete();
            } else {
                CS.shareFile(CS.csAudioRecorder.getExternalFilepath(recordingId));
            }
        } else {
            // Recording clicked
            uiCanvas.onRecordingsEvent(value);
        }
    }
}
