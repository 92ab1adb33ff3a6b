/*
 * Opens the game's tempo dialog with showNativeDialog(0) and checks what its spinner offers and
 * what each button leaves in the shared preferences.
 */
package com.fenranor.harmoniumlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The tempo dialog that the game's metronome asks for. */
@RunWith(RobolectricTestRunner.class)
public class MetronomeDialogTest {
    private Dialog dialog;
    private Spinner spinner;

    @Before
    public void setUp() {
        CSServiceImpl game = NativeRig.startGame();
        game.showNativeDialog(0);
        ShadowLooper.idleMainLooper();
        dialog = ShadowDialog.getLatestDialog();
        spinner = dialog.findViewById(R.id.id_bpm);
    }

    @Test
    public void okStoresThePickedTempoFromFortyToTwoHundred() {
        // Seventeen entries run from 40 to 200 in steps of 10, so position 8 is 40 + 8 × 10 = 120,
        // the value stored below; 60, at position 2, is preselected.
        assertEquals(17, spinner.getCount());
        assertEquals("40", spinner.getItemAtPosition(0));
        assertEquals("200", spinner.getItemAtPosition(16));
        assertEquals("60", spinner.getSelectedItem());
        spinner.setSelection(8);
        dialog.findViewById(R.id.id_dialog_ok).performClick();
        assertEquals(120, NativeRig.prefs().getIntValue(AppData.pref_key_metronome_bpm, 0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancelStoresNothing() {
        spinner.setSelection(3);
        dialog.findViewById(R.id.id_dialog_cancel).performClick();
        // Reading with a default of -1 shows the key was never written, even though 70 was picked
        // at position 3.
        assertEquals(-1, NativeRig.prefs().getIntValue(AppData.pref_key_metronome_bpm, -1));
        assertFalse(dialog.isShowing());
    }
}
