/*
 * Builds the fixed "Audio Recordings" window, with a single Recordings tab above a right-aligned
 * Close button. The tab reports actions through onTabEvent. Delete and share requests close the
 * window and act here on the recorder's external file path. Every other payload is forwarded to
 * the canvas unchanged.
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

import java.io.File;

public class UITabbedListDialog extends VisWindow implements UIEventListener {

    private static String ID_BTN_CLOSE = "ID_BTN_CLOSE";
    private UICanvas uiCanvas;
    private UIChangeListener uiChangeListener;

    /**
     * Same construction order as the practice dialog: panel, new row, close button, then pack
     * before centering so the window is placed by its final size.
     */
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
        tabbedStyle.draggable = false;
        final TabbedPane tabbedPane = new TabbedPane(tabbedStyle);
        tabbedPane.addListener(new TabbedPaneAdapter() {
            @Override
            public void switchedTab(Tab tab) {
                container.clearChildren();
                container.add(tab.getContentTable()).expand().fill();
            }
        });
        tabbedPane.add(new UIRecordingsTab(" Recordings ", this));
        // Selecting the only tab triggers switchedTab, which puts its content table into the
        // container.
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
        // Only uiEventData is inspected; uiEvent is not used here. Payloads take the form
        // "ACTION#filename", so "DELETE#take1.wav" splits into "DELETE" and "take1.wav".
        if (uiEventData.startsWith("DELETE") || uiEventData.startsWith("SHARE")) {
            close();
            uiCanvas.onDialogClosed();
            String action = uiEventData.split("#")[0];
            String filename = uiEventData.split("#")[1];
            CS.debug(action + " # " + filename);
            // The prefix test admits anything starting with DELETE or SHARE, but only an action
            // exactly equal to "DELETE" deletes. Any other admitted action shares the file.
            if (action.equals("DELETE")) {
                new File(CS.csAudioRecorder.getExternalFilepath(filename)).delete();
            } else {
                CS.shareFile(CS.csAudioRecorder.getExternalFilepath(filename));
            }
            return;
        }
        // Any payload without those prefixes is passed on to the canvas.
        uiCanvas.onRecordingsEvent(uiEventData);
    }
}
