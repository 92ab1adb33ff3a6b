/*
 * Checks recording from the game: the disclosure dialog, the permission request and its result,
 * the stored grant that isRecordingAllowed reads, starting and stopping a recorder with
 * toggleRecording, and sharing a file. Each test starts the game afresh with the file-provider
 * cache cleared and a mock controller in place. That way the calls the game makes to the
 * controller on a permission result can be verified.
 */
package com.fenranor.harmoniumlite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoMoreInteractions;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import cs.CS;

/** Recording from the game through CSServiceImpl, and the permission it needs. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    private CSServiceImpl game;
    private File folder;
    private AppController controller;

    @Before
    public void setUp() throws Exception {
        NativeRig.resetFileProvider();
        game = NativeRig.startGame();
        // Recordings are expected as files in this app-specific external folder, which the tests
        // list after each toggle.
        folder = game.getExternalFilesDir(AppData.RECORDING_DIR);
        // The controller that AppEntry.create makes, which Robolectric cannot run.
        java.lang.reflect.Field appEntry = CSServiceImpl.class.getDeclaredField("appEntry");
        appEntry.setAccessible(true);
        controller = mock(AppController.class);
        ((AppEntry) appEntry.get(game)).appController = controller;
    }

    private int storedFlag() {
        // -1 means the preference was never written; the tests use it to tell a stored 0 or 1
        // apart from no value at all.
        return NativeRig.prefs().getIntValue(game.getString(R.string.PREF_KEY_RECORD_AUDIO), -1);
    }

    @Test
    public void theDisclosureLeadsToThePermissionAndThenRecordingStartsAndStops() {
        assertFalse(game.isRecordingAllowed());
        game.checkRecordPermission();
        ShadowLooper.idleMainLooper();
        AlertDialog disclosure = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(game.getString(R.string.PERMISSION_DISCLOSURE), shadowOf(disclosure).getMessage().toString());
        // Showing the disclosure already stores 0, so recording stays refused until a grant
        // arrives.
        assertEquals(0, storedFlag());

        disclosure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(game).getLastRequestedPermission().requestedPermissions);

        // Only a result for request code 200 counts; a grant for audio must both store the
        // allowance and tell the controller.
        game.onRequestPermissionsResult(200, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(game.isRecordingAllowed());
        verify(controller).onPermissionGranted(Manifest.permission.RECORD_AUDIO, true);

        // toggleRecording returns true when it starts a recorder and false when it stops one; the
        // file exists from the start and stays after the stop.
        assertTrue(game.toggleRecording(true));
        File[] recordings = folder.listFiles();
        assertEquals(1, recordings.length);
        assertFalse(game.toggleRecording(true));
        assertTrue(recordings[0].exists());
        assertTrue(recordings[0].getName().endsWith(".m4a"));
    }

    @Test
    public void onlyAStoredGrantAllowsRecording() {
        String key = game.getString(R.string.PREF_KEY_RECORD_AUDIO);
        NativeRig.prefs().setIntValue(key, 0);
        assertFalse(game.isRecordingAllowed());
        NativeRig.prefs().setIntValue(key, 1);
        assertTrue(game.isRecordingAllowed());
    }

    @Test
    public void aRefusedOrAnotherRequestStoresNoGrantAndARefusalIsTold() {
        game.onRequestPermissionsResult(200, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Code 7 is ignored even though it grants, so nothing is stored; the refusal at 200 is the
        // only thing the controller hears.
        game.onRequestPermissionsResult(7, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(-1, storedFlag());
        verify(controller).onPermissionGranted(Manifest.permission.RECORD_AUDIO, false);
        verifyNoMoreInteractions(controller);
    }

    @Test
    public void aSecondToggleStopsTheSameRecorderWhateverTheQuality() {
        assertTrue(game.toggleRecording(false));
        // The second call stops the recorder the first one started, although it asks for the other
        // quality; the third starts a new one, hence two files.
        assertFalse(game.toggleRecording(true));
        assertTrue(game.toggleRecording(true));
        assertEquals(2, folder.listFiles().length);
    }

    @Test
    public void aRecordingIsSharedThroughTheFileProvider() throws Exception {
        File recording = new File(folder, "take.m4a");
        assertTrue(recording.createNewFile());
        CS.Native.shareFile(game, recording.getAbsolutePath());
        Intent chooser = shadowOf(game).getNextStartedActivity();
        // The chooser wraps the send intent; its stream is a content URI under the provider's
        // recordings path, and the read-grant flag lets the receiving app open it.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.fenranor.harmoniumlite.fileprovider/recordings/take.m4a", uri.toString());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
