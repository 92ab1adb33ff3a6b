/*
 * Runs a metronome through a three-state cycle driven by toggleMetronome. The first call asks the
 * screen to show the BPM dialog. The second reads the stored BPM, turns the screen's button on and
 * starts ticking. The third cancels the pending tick and resets to idle. Each tick is a libGDX
 * Timer task that plays the sound loaded in afterSceneInit and schedules the next tick while the
 * state is 2, so afterSceneInit must run before the metronome is started.
 */
package com.fenranor.harmoniumlite.screens.common.systems;

import com.artemis.BaseSystem;
import com.artemis.ComponentMapper;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Timer;
import com.fenranor.harmoniumlite.AppData;
import com.fenranor.harmoniumlite.screens.common.CSScreen;
import com.kotcrab.vis.runtime.component.Transform;
import com.kotcrab.vis.runtime.component.VisID;
import com.kotcrab.vis.runtime.component.VisSound;
import com.kotcrab.vis.runtime.system.VisIDManager;
import com.kotcrab.vis.runtime.util.AfterSceneInit;

import cslibgdxutils.CS;

public class MetronomeSystem extends BaseSystem implements AfterSceneInit {

    private ComponentMapper<Transform> transformCm;
    private ComponentMapper<VisSound> soundCm;
    private ComponentMapper<VisID> visIDCm;
    private VisIDManager idManager;

    private Sound metronomeTick = null;
    /**
     * 0 means idle, 1 means the dialog has been shown, and 2 means ticking.
     */
    private int metronomeState = 0;
    private Timer.Task pendingTick;

    private CSScreen appScreen;

    public MetronomeSystem(CSScreen appScreen){
        this.appScreen = appScreen;
    }

    @Override
    protected void processSystem() {

    }

    @Override
    public void afterSceneInit(){
        metronomeTick = Gdx.audio.newSound(Gdx.files.internal("sound/effects/metronome.wav"));
    }

    public void toggleMetronome() {
        if(metronomeState == 0){
            metronomeState++;
            appScreen.showMetronomeDialog();
        }else if(metronomeState == 1) {
            appScreen.setMetronomeButtonState(true);
            // The interval is 60 divided by the stored BPM. For example, 120 BPM gives 0.5 s
            // between ticks, and the default of 60 gives 1 s.
            float seconds = 60.0f / CS.csPrefs.getIntValue(AppData.pref_key_metronome_bpm, 60);
            playMetronome(seconds);
            // The first tick is due only after the full interval, so by then the state is already
            // 2 and the tick reschedules itself.
            metronomeState++;
        }else{
            // Leaving state 2 stops the chain: the pending tick is cancelled, so a restart before it
            // was due starts the only chain.
            pendingTick.cancel();
            metronomeState = 0;
            appScreen.setMetronomeButtonState(false);
        }
    }

    /**
     * Each tick schedules the next one while the metronome runs.
     */
    public void playMetronome(final float seconds) {
        // Each call replaces pendingTick, so the cancel in toggleMetronome always targets the most
        // recently scheduled tick.
        pendingTick = Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                CS.debug("Playing tick every: " + seconds);
                metronomeTick.play();
                // Once toggling sets the state back to 0, a tick that still runs plays once more
                // but schedules no successor.
                if(metronomeState == 2){
                    playMetronome(seconds);
                }
            }
        }, seconds);
    }

}
