package com.fenranor.piano.screens.learn.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.fenranor.piano.screens.learn.LearnScreen;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.util.ToastManager;
import com.kotcrab.vis.ui.widget.toast.MessageToast;

import cslibgdxutils.CS;

/**
 * Hosts the learn screen's VisUI dialogs and toasts on its own stage, taking input only while a
 * dialog is open and handing it back to the screen afterwards.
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
        // The camera is sized to the window and moved by half the device screen size so that stage
        // coordinates start at the bottom-left corner, not the centre.
        OrthographicCamera camera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        camera.translate(CS.device.getScreenWidth() / 2f, CS.device.getScreenHeight() / 2f);
        stage.getViewport().setCamera(camera);
    }

    public void render(){
        stage.act();
        stage.draw();
    }

    /**
     * Replaces the screen's input processors, so the game stops getting touches until
     * releaseInputControl runs.
     */
    private void gainInputControl() {
        Gdx.input.setInputProcessor(stage);
    }

    private void releaseInputControl() {
        learnScreen.registerInputProcessors();
    }

    public void showSettingsDialog() {
        gainInputControl();
        UITabbedDialog dialog = new UITabbedDialog(this);
        stage.addActor(dialog);
    }

    /**
     * VisUI is global, so it is loaded only once; a second load while it is loaded is skipped.
     */
    public void load() {
        if (!VisUI.isLoaded()) {
            CS.debug("Loading VisUI");
            VisUI.load(Gdx.files.internal(SKIN_PATH));
        }
    }

    /**
     * Disposes the global VisUI skin, which any other screen using VisUI will then lose until it
     * loads again.
     */
    public void dispose() {
        if (VisUI.isLoaded()) {
            CS.debug("Disposed VisUI");
            VisUI.dispose();
        }
    }

    /**
     * Any id other than the two button ids is taken as a file name under sound/loops and played
     * with looping on.
     */
    void onLoopEvent(String listItem) {
        switch (listItem) {
            case "ID_BTN_CLOSE":
                releaseInputControl();
                break;
            case "ID_BTN_STOP_PLAYBACK":
                CS.csAudio.stopMusic();
                break;
            default:
                String filePath = "sound/loops/" + listItem;
                CS.csAudio.playSoundFile(filePath, true);
        }
    }

    void onSettingsEvent(String settingsId) {
        // Input goes back to the screen before any action runs, whatever the id, including ids
        // that match no case.
        releaseInputControl();
        switch (settingsId) {
            case "ID_BTN_SHARE":
                CS.shareApp(3f / 6f);
                break;
            case "ID_BTN_RATE_APP":
                CS.rateApp();
                break;
            case "ID_BTN_PRIVACY":
                CS.openPrivacyPolicy();
                break;
            case "ID_BTN_SEND_EMAIL":
                CS.sendEmail();
                break;
            case "ID_BTN_CLOSE":
                onDialogClosed();
                break;
        }
        // Every settings id, including close, is also passed on with the id as both component and
        // event.
        uiInterface.uiEvent(settingsId, settingsId);
    }

    void onLessonEvent(String lessonId) {
        releaseInputControl();
        String[] videoIds = {
                "H3OsAa9gAoI",
                "qSC1Od-hegQ",
                "qS6KFKgSFTE",
                "z67YQX9BZk0",
                "MOIeukObKkE",
                "K4_5omHZUqU"
        };
        switch (lessonId){
            case "ID_BTN_CLOSE":
                break;
            default:
                // Lesson ids look like "LESSON#n", where n is an index into videoIds; "LESSON#2"
                // opens the third entry. An n that is not a number throws NumberFormatException,
                // and an n outside 0..5 throws ArrayIndexOutOfBoundsException.
                lessonId = lessonId.replace("LESSON#","");
                int lesson = Integer.parseInt(lessonId);
                CS.openURL("https://www.youtube.com/watch?v="+videoIds[lesson], 3f / 6f);
                break;
        }
    }

    /**
     * The enum's toString name becomes the component id, and the sound name is passed on
     * unchanged.
     */
    public void onSoundsEvent(Enum keyId, String sound) {
        uiInterface.uiEvent(keyId.toString(), sound);
    }

    public void onDialogClosed() {
        releaseInputControl();
        CS.showInterstitialAd(0.5f);
    }

    public void showListDialog() {
        gainInputControl();
        UITabbedListDialog dialog = new UITabbedListDialog(this);
        stage.addActor(dialog);
    }

    /**
     * Every id, including close and stop, is passed on to uiEvent after it is handled; any other
     * id is treated as a recording to play.
     */
    public void onRecordingsEvent(String id) {
        switch (id) {
            case "ID_BTN_CLOSE":
                releaseInputControl();
                break;
            case "ID_BTN_STOP_PLAYBACK":
                CS.debug("Stop Playback: " + id);
                CS.csAudio.stopMusic();
                CS.showInterstitialAd(0.5f);
                break;
            default:
                CS.debug("Playing: " + id);
                CS.csAudioRecorder.playRecording(id);
                break;
        }
        uiInterface.uiEvent(id, id);
    }

    /**
     * The toast manager is resized first so that the alignment applies to the current stage size.
     */
    public void showToast(String text, int pos, int length) {
        MessageToast messageToast = new MessageToast(text);
        toastManager.resize();
        toastManager.setAlignment(pos);
        toastManager.show(messageToast, length);
    }
}
