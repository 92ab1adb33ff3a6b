/*
 * Owns a scene2d Stage with a ToastManager on it. render advances and draws the stage each frame,
 * and showToast queues a message toast. load and dispose manage the VisUI skin, which the toast
 * widgets need loaded before showToast runs.
 */
package com.fenranor.harmoniumlite.screens.full.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.fenranor.harmoniumlite.screens.common.CSScreen;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.util.ToastManager;
import com.kotcrab.vis.ui.widget.toast.MessageToast;

import cslibgdxutils.CS;

/**
 * Hosts the scene2d stage on which the screens show their toasts; the dual and twin screens share
 * it with the full screen.
 */
public class UICanvas {
    private String SKIN_PATH = "skins/tinted/x2/tinted.json";
    private CSScreen appScreen;
    private UIInterface uiInterface;
    private Stage stage;
    private ToastManager toastManager;

    public UICanvas(CSScreen appScreen, UIInterface uiInterface) {
        this.appScreen = appScreen;
        this.uiInterface = uiInterface;
        this.stage = new Stage(new ScreenViewport());
        this.toastManager = new ToastManager(stage);

        // Centre the camera on the device screen
        OrthographicCamera camera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        camera.translate(CS.device.getScreenWidth() / 2.0f, CS.device.getScreenHeight() / 2.0f);
        stage.getViewport().setCamera(camera);

    }

    public void render() {
        stage.act();
        stage.draw();
    }

    public void load() {
        // VisUI is global, so the guard skips loading while any screen already has a skin loaded.
        if (!VisUI.isLoaded()) {
            CS.debug("Loading VisUI");
            VisUI.load(Gdx.files.internal(SKIN_PATH));
        }
    }

    public void dispose() {
        // Disposing here unloads the one global VisUI skin for every canvas that uses it.
        if (VisUI.isLoaded()) {
            CS.debug("Disposed VisUI");
            VisUI.dispose();
        }
    }

    public void showToast(String message, int alignment, int time) {
        MessageToast messageToast = new MessageToast(message);
        // resize runs before each show so the toast is placed against the stage's current size;
        // time is passed on as the seconds the toast stays up.
        toastManager.resize();
        toastManager.setAlignment(alignment);
        toastManager.show(messageToast, time);
    }

}
