/*
 * Records from the microphone into a timestamped file of the recordings folder, in high quality
 * (MPEG-4 with AAC at 44.1 kHz and 128 kbit/s) or low quality (3GP with AMR narrow-band at 8 kHz
 * and 12.2 kbit/s). Both public toggles share one recorder field, so a call from either one while
 * a recording runs stops it, whatever its quality. The recorder writes to the descriptor of a
 * RandomAccessFile. stop releases the recorder first and closes the file after it, and a failed
 * start deletes the file it made.
 */
package cs.sound;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import cs.CS;

/**
 * Records the microphone into a new file of the app's recordings folder; each toggle starts a
 * recording when none runs, and otherwise stops the one that runs.
 */
public class CSSoundRecorder {
    private final Context context;
    private final String dirName;
    private MediaRecorder recorder;
    private RandomAccessFile output;

    public CSSoundRecorder(Context context, String dirName) {
        this.context = context;
        this.dirName = dirName;
    }

    /** The folder that the recordings list and the FileProvider share. */
    public static File getRecordingDir(Context context, String dirName) {
        File dir = context.getExternalFilesDir(dirName);
        // mkdirs creates the folder on first use and does nothing when it already exists.
        dir.mkdirs();
        return dir;
    }

    public boolean highQualityToggleRecording() {
        return toggle(MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.AudioEncoder.AAC, 44100, 128000, ".m4a");
    }

    public boolean lowQualityToggleRecording() {
        return toggle(MediaRecorder.OutputFormat.THREE_GPP, MediaRecorder.AudioEncoder.AMR_NB, 8000, 12200, ".3gp");
    }

    /** True when a recording has started, false when one has stopped or could not start. */
    private boolean toggle(int format, int encoder, int sampleRate, int bitRate, String extension) {
        // A running recording is stopped whichever toggle is called, so the quality arguments then
        // play no part.
        if (recorder != null) {
            stop();
            return false;
        }
        // Locale.US keeps the digits ASCII on every device, giving names such as
        // recording_yyyyMMdd_HHmmss.m4a.
        String name = "recording_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + extension;
        File file = new File(getRecordingDir(context, dirName), name);
        try {
            output = new RandomAccessFile(file, "rw");
            recorder = new MediaRecorder();
            // MediaRecorder expects this order of setup: source, format, encoder and its settings,
            // output, then prepare and start; another order throws IllegalStateException, which is
            // caught below.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(format);
            recorder.setAudioEncoder(encoder);
            recorder.setAudioSamplingRate(sampleRate);
            recorder.setAudioEncodingBitRate(bitRate);
            recorder.setOutputFile(output.getFD());
            recorder.prepare();
            recorder.start();
            CS.Native.debug("Recording to " + file);
            return true;
        } catch (IOException | RuntimeException e) {
            CS.Native.error("Cannot record: " + e);
            // stop releases whatever was created before the failure; the empty or partial file is
            // then removed.
            stop();
            file.delete();
            return false;
        }
    }

    private void stop() {
        try {
            if (recorder != null) {
                // stop throws a RuntimeException when no data was captured, for example right
                // after start or on a recorder that never started; the error is logged and release
                // still runs in finally.
                recorder.stop();
            }
        } catch (RuntimeException e) {
            CS.Native.error("Recording stopped with no data: " + e);
        } finally {
            if (recorder != null) {
                recorder.release();
            }
            recorder = null;
            try {
                // The file is closed only after release, so its descriptor stays open for as long
                // as the recorder may write to it.
                if (output != null) output.close();
            } catch (IOException ignored) {
            }
            output = null;
        }
    }
}
