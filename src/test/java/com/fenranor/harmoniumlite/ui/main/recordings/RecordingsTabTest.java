/*
 * Puts files in the app's recordings folder, opens RecordingSettingsActivity and reads the list
 * found under its pager. The tests check newest-first order, file names, timestamps, and that
 * play, share and delete act on a file. They also check that pausing the activity releases the
 * sound player and that an empty folder gives an empty list.
 */
package com.fenranor.harmoniumlite.ui.main.recordings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenranor.harmoniumlite.AppData;
import com.fenranor.harmoniumlite.NativeRig;
import com.fenranor.harmoniumlite.R;
import com.fenranor.harmoniumlite.RecordingSettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;

import cs.sound.CSSoundPlayer;

/** The recordings tab: the files of the recordings folder, to play, share or delete. */
@RunWith(RobolectricTestRunner.class)
public class RecordingsTabTest {
    private File folder;

    @Before
    public void setUp() {
        NativeRig.resetFileProvider();
        // anEmptyFolderShowsAnEmptyList relies on this folder holding no files at the start of a
        // test.
        folder = RuntimeEnvironment.getApplication().getExternalFilesDir(AppData.RECORDING_DIR);
    }

    /**
     * Runs the activity's setup and idles the main looper before looking up the list, then
     * measures and lays it out so rows can be built.
     */
    private ListView open(ActivityController<RecordingSettingsActivity> controller) {
        controller.setup();
        ShadowLooper.idleMainLooper();
        ListView list = controller.get().findViewById(R.id.view_pager).findViewById(android.R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    private View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Reads the private mediaPlayer of the shared CSSoundPlayer by reflection; it is null once the
     * activity has paused.
     */
    private static MediaPlayer player() throws Exception {
        Field field = CSSoundPlayer.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(CSSoundPlayer.getMediaPlayer());
    }

    @Test
    public void eachRecordingIsListedAndPlaysSharesAndDeletes() throws Exception {
        File older = new File(folder, "recording_1.m4a");
        File newer = new File(folder, "recording_2.m4a");
        assertTrue(older.createNewFile() && newer.createNewFile());
        // The older file is dated far back, so the newer one, just created, comes first.
        older.setLastModified(1_000_000_000_000L);
        // ShadowMediaPlayer plays a source only if it knows it: here a duration of 5000 ms with no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(newer.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(5000, 0));

        ActivityController<RecordingSettingsActivity> controller = Robolectric.buildActivity(RecordingSettingsActivity.class);
        ListView list = open(controller);
        assertEquals(2, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("recording_2.m4a", ((TextView) first.findViewById(R.id.id_filename)).getText().toString());
        // The second row shows the older file's time formatted as yyyy-MM-dd HH:mm in local time.
        assertEquals(android.text.format.DateFormat.format("yyyy-MM-dd HH:mm", 1_000_000_000_000L).toString(),
                ((TextView) row(list, 1).findViewById(R.id.id_timestamp)).getText().toString());

        first.findViewById(R.id.id_play).performClick();
        assertTrue(player().isPlaying());

        // Sharing starts a chooser rather than a single app.
        first.findViewById(R.id.id_share).performClick();
        Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        // Deleting removes the file on disk and its row.
        first.findViewById(R.id.id_delete).performClick();
        assertFalse(newer.exists());
        assertEquals(1, list.getAdapter().getCount());

        // Pausing the activity releases the player.
        controller.pause();
        assertNull(player());
    }

    @Test
    public void anEmptyFolderShowsAnEmptyList() {
        ListView list = open(Robolectric.buildActivity(RecordingSettingsActivity.class));
        assertEquals(0, list.getAdapter().getCount());
    }
}
