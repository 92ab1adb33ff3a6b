/*
 * Opens RecordingSettingsActivity with its pager on the settings page and checks the settings
 * preferences through NativeRig.prefs(). The radio group and switches are expected to write the
 * app mode, the mode-changed flag, and the rainbow and particle flags. The tab is expected to show
 * stored values when it opens. Each link button is expected to start an intent, unwrapped from a
 * chooser when one is used.
 */
package com.fenranor.harmoniumlite.ui.main.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.fenranor.harmoniumlite.AppData;
import com.fenranor.harmoniumlite.NativeRig;
import com.fenranor.harmoniumlite.R;
import com.fenranor.harmoniumlite.RecordingSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The settings tab writes where the game reads, and opens its links. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {

    /**
     * Page 2 is the settings tab; idling the main looper lets its views be created and filled from
     * preferences.
     */
    private RecordingSettingsActivity open() {
        RecordingSettingsActivity activity = Robolectric.buildActivity(RecordingSettingsActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void eachChoiceIsStoredWhereTheGameReadsIt() {
        RecordingSettingsActivity activity = open();
        ((RadioGroup) activity.findViewById(R.id.id_keyboard_mode)).check(R.id.id_mode_twin);
        assertEquals(3, NativeRig.prefs().getIntValue(AppData.pref_key_app_mode, 0));
        assertTrue(NativeRig.prefs().getBoolValue(AppData.pref_key_is_app_mode_changed, false));

        ((CompoundButton) activity.findViewById(R.id.id_rainbow_keys)).setChecked(true);
        ((CompoundButton) activity.findViewById(R.id.id_particle_effect)).setChecked(false);
        assertTrue(NativeRig.prefs().getBoolValue(AppData.pref_key_rainbow_keyboard, false));
        assertFalse(NativeRig.prefs().getBoolValue(AppData.pref_key_show_particle_effect, true));
    }

    @Test
    public void theTabShowsTheStoredValues() {
        // Stored mode 2 shows as dual; the particle switch shows on with nothing stored, and
        // opening the tab does not set the mode-changed flag.
        NativeRig.prefs().setIntValue(AppData.pref_key_app_mode, 2);
        NativeRig.prefs().setBooleanValue(AppData.pref_key_rainbow_keyboard, true);
        RecordingSettingsActivity activity = open();
        assertEquals(R.id.id_mode_dual, ((RadioGroup) activity.findViewById(R.id.id_keyboard_mode)).getCheckedRadioButtonId());
        assertTrue(((CompoundButton) activity.findViewById(R.id.id_rainbow_keys)).isChecked());
        assertTrue(((CompoundButton) activity.findViewById(R.id.id_particle_effect)).isChecked());
        assertFalse(NativeRig.prefs().getBoolValue(AppData.pref_key_is_app_mode_changed, false));

        // Mode 1 has no button here, so none is checked and the group reports −1.
        NativeRig.prefs().setIntValue(AppData.pref_key_app_mode, 1);
        activity = open();
        assertEquals(-1, ((RadioGroup) activity.findViewById(R.id.id_keyboard_mode)).getCheckedRadioButtonId());
    }

    private Intent clicked(RecordingSettingsActivity activity, int button) {
        activity.findViewById(button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Intents started through a chooser are unwrapped so callers read the inner intent either
        // way.
        return Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
    }

    @Test
    public void eachLinkStartsItsIntent() {
        RecordingSettingsActivity activity = open();
        // The shared text carries the app's package id, and rating opens the store page as the
        // intent's data.
        assertTrue(clicked(activity, R.id.id_share_app).getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.fenranor.harmoniumlite"));
        assertEquals("https://play.google.com/store/apps/details?id=com.fenranor.harmoniumlite",
                clicked(activity, R.id.id_rate_app).getDataString());
        // Feedback puts one recipient in EXTRA_EMAIL; the privacy link opens as the intent's data.
        assertEquals("feedback@studio.example",
                clicked(activity, R.id.id_feedback).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("https://studio.example/privacy-policy", clicked(activity, R.id.id_privacy_policy).getDataString());
    }
}
