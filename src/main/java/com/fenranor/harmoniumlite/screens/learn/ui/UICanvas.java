/*
 * Gives the learn screen its own scene2d Stage with a ToastManager. render acts and draws it each
 * frame, showToast posts a message toast, and load and dispose manage the global VisUI skin the
 * toasts draw with.
 */
package com.fenranor.harmoniumlite.screens.learn.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.fenranor.harmoniumlite.screens.learn.LearnScreen;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.util.ToastManager;
import com.kotcrab.vis.ui.widget.toast.MessageToast;

import cslibgdxutils.CS;

/**
 * Hosts the learn screen's VisUI toasts on its own stage.
 */
public class UICanvas {

    private String SKIN_PATH = "skins/tinted/x2/tinted.json";

    private Stage stage;
    private UIInterface uiInterface;
    private ToastManager toastManager;
    private LearnScreen learnScreen;

    public UICanvas(LearnScreen screen, UIInterface uiGameScreen) {
        this.learnScreen = screen;
        this.uiInterface = uiGameScreen;
        stage = new Stage(new ScreenViewport());
        toastManager = new ToastManager(stage);
        // The camera is sized to the window and moved by half the device screen, as on the full
        // screen's canvas.
        OrthographicCamera camera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        camera.translate(CS.device.getScreenWidth() / 2f, CS.device.getScreenHeight() / 2f);
        stage.getViewport().setCamera(camera);
    }

    public void render(){
        stage.act();
        stage.draw();
    }

    public void load() {
        // VisUI is shared by the whole app, so loading is skipped when a skin is already loaded.
        if (!VisUI.isLoaded()) {
            CS.debug("Loading VisUI");
            VisUI.load(Gdx.files.internal(SKIN_PATH));
        }
    }

    public void dispose() {
        // This unloads VisUI for every screen, not only this one.
        if (VisUI.isLoaded()) {
            CS.debug("Disposed VisUI");
            VisUI.dispose();
        }
    }

    public void showToast(String text, int pos, int length) {
        MessageToast messageToast = new MessageToast(text);
        // pos is an alignment for ToastManager and length the seconds the toast stays; resize
        // first fits the manager to the stage's current size.
        toastManager.resize();
        toastManager.setAlignment(pos);
        toastManager.show(messageToast, length);
    }
}
