package com.fenranor.piano.screens.full.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.fenranor.piano.screens.full.FullScreen;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.util.ToastManager;
import com.kotcrab.vis.ui.widget.toast.MessageToast;

import cslibgdxutils.CS;

/**
 * Hosts the scene2d stage for the full-screen dialogs and routes their button events; it takes
 * input only while a dialog is open and hands it back to the screen on close.
 */
public class UICanvas {
    private String SKIN_PATH = "skins/tinted/x2/tinted.json";
    private FullScreen fullScreen;
    private UIInterface uiInterface;
    private Stage stage;
    private ToastManager toastManager;

    public UICanvas(FullScreen fullScreen, UIInterface uiInterface) {
        this.fullScreen = fullScreen;
        this.uiInterface = uiInterface;
        // The toast manager must be built on this stage so toasts draw and act in the render pass
        // below.
        this.stage = new Stage(new ScreenViewport());
        this.toastManager = new ToastManager(stage);

        // Centre the camera on the device screen
        OrthographicCamera camera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // A fresh camera is centred on its origin, so moving it by half the screen size puts (0,0)
        // at the bottom-left; on 1080x720 it sits at (540, 360).
        camera.translate(CS.device.getScreenWidth() / 2.0f, CS.device.getScreenHeight() / 2.0f);
        stage.getViewport().setCamera(camera);

    }

    /**
     * Call after the scene render so dialogs and toasts draw on top.
     */
    public void render() {
        stage.act();
        stage.draw();
    }

    private void gainInputControl() {
        Gdx.input.setInputProcessor(stage);
    }

    private void releaseInputControl() {
        fullScreen.registerInputProcessors();
    }

    /**
     * The stage takes input before the dialog is added, so the first tap already reaches it.
     */
    public void showSettingsDialog() {
        gainInputControl();
        stage.addActor(new UITabbedDialog(this));
    }

    /**
     * Guarded because VisUI keeps global state and loading it twice fails; the skin must load
     * before any dialog is built.
     */
    public void load() {
        if (!VisUI.isLoaded()) {
            CS.debug("Loading VisUI");
            VisUI.load(Gdx.files.internal(SKIN_PATH));
        }
    }

    public void dispose() {
        if (VisUI.isLoaded()) {
            CS.debug("Disposed VisUI");
            VisUI.dispose();
        }
    }

    /**
     * Any event other than the two ids is taken as a file name under sound/loops/ and played in a
     * loop.
     */
    void onLoopEvent(String event) {
        switch (event) {
            case "ID_BTN_CLOSE":
                releaseInputControl();
                break;
            case "ID_BTN_STOP_PLAYBACK":
                CS.csAudio.stopMusic();
                break;
            default:
                CS.csAudio.playSoundFile("sound/loops/" + event, true);
                break;
        }
    }

    /**
     * Input goes back to the screen first for every event, including ones the switch does not
     * handle, and the raw event is always passed on afterwards.
     */
    void onSettingsEvent(String event) {
        releaseInputControl();
        switch (event) {
            case "ID_BTN_SHARE":
                CS.shareApp(0.5f);
                break;
            case "ID_BTN_PRIVACY":
                CS.openPrivacyPolicy();
                break;
            case "ID_BTN_RATE_APP":
                CS.rateApp();
                break;
            case "ID_BTN_SEND_EMAIL":
                CS.sendEmail();
                break;
            case "ID_BTN_CLOSE":
                onDialogClosed();
                break;
        }
        uiInterface.uiEvent(event, event);
    }

    /**
     * The event must be "ID_BTN_CLOSE" or "LESSON#n", where n indexes lessonVids; "LESSON#2" opens
     * the third entry. A non-numeric or out-of-range n throws.
     */
    void onLessonEvent(String event) {
        releaseInputControl();
        String[] lessonVids = {"H3OsAa9gAoI",
                "qSC1Od-hegQ",
                "qS6KFKgSFTE",
                "z67YQX9BZk0",
                "MOIeukObKkE",
                "K4_5omHZUqU"};

        if (!event.equals("ID_BTN_CLOSE")) {
            String PRACTICE_VIDEO_LINK = "https://www.youtube.com/watch?v=";
            int lessionId = Integer.parseInt(event.replace("LESSON#", ""));
            String lessionUrl = PRACTICE_VIDEO_LINK + lessonVids[lessionId];
            CS.openURL(lessionUrl, 0.5f);
        }
    }

    public void onSoundsEvent(Enum instrument, String event) {
        uiInterface.uiEvent(instrument.toString(), event);
    }

    /**
     * Input goes back before the ad is shown.
     */
    public void onDialogClosed() {
        releaseInputControl();
        CS.showInterstitialAd(0.5f);
    }

    public void showListDialog() {
        gainInputControl();
        stage.addActor(new UITabbedListDialog(this));
    }

    /**
     * The raw name is passed on after the switch for the close and stop ids too.
     */
    public void onRecordingsEvent(String fileName) {
        switch (fileName) {
            case "ID_BTN_CLOSE":
                releaseInputControl();
                break;
            case "ID_BTN_STOP_PLAYBACK":
                CS.debug("Stop Playback: " + fileName);
                CS.csAudio.stopMusic();
                CS.showInterstitialAd(0.5f);
                break;
            default:
                CS.debug("Playing: " + fileName);
                CS.csAudioRecorder.playRecording(fileName);
                break;
        }
        uiInterface.uiEvent(fileName, fileName);
    }

    /**
     * Resize runs first so the toast is placed against the current stage size.
     */
    public void showToast(String message, int alignment, int time) {
        MessageToast messageToast = new MessageToast(message);
        toastManager.resize();
        toastManager.setAlignment(alignment);
        toastManager.show(messageToast, time);
    }

}
