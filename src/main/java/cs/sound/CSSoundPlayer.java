/*
 * A single static instance holds at most one MediaPlayer. playFromPath stops and releases any
 * current player, then prepares and starts a new one. If that fails, the error is logged and the
 * new player is released too, so no player is left.
 */
package cs.sound;

import android.content.Context;
import android.media.MediaPlayer;

import cs.CS;

/**
 * The one player that the native screens share; a new track stops the one before.
 */
public class CSSoundPlayer {
    private static final CSSoundPlayer soundPlayer = new CSSoundPlayer();

    private MediaPlayer mediaPlayer;

    public static CSSoundPlayer getMediaPlayer() {
        return soundPlayer;
    }

    public void playFromPath(Context context, String path, boolean loop) {
        stop();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.setLooping(loop);
            // prepare is synchronous, so this call blocks until the file is ready to play.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            CS.Native.error("Cannot play " + path + ": " + e);
            stop();
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            // The field is nulled after release, so a second stop does nothing.
            mediaPlayer = null;
        }
    }
}
