/*
 * Shows the keyboard mode and the rainbow-keys and particle switches as read from the shared
 * preferences, and writes each change back as it happens. It also has buttons that hand sharing,
 * rating, feedback and the privacy page to the native helpers. The mode is stored as the ordinal
 * of an AppMode. MODE_BUTTONS and MODES are parallel arrays that map a radio button to its mode
 * and back.
 */
package com.fenranor.harmoniumlite.ui.main.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.fenranor.harmoniumlite.AppData;
import com.fenranor.harmoniumlite.R;
import com.fenranor.harmoniumlite.services.AppMode;
import com.fenranor.harmoniumlite.services.AppSettings;

import cs.CS;

/**
 * The settings tab: the keyboard mode, rainbow keys and particles, stored where the game reads
 * them, and the share, rate, feedback and privacy links.
 */
public class SettingsFragment extends Fragment {

  /**
   * Kept in the same order as MODES, so index i pairs a button with its mode; a new mode must go
   * into both arrays at the same index.
   */
  private static final int[] MODE_BUTTONS = {R.id.id_mode_full, R.id.id_mode_dual, R.id.id_mode_twin};
  private static final AppMode[] MODES = {AppMode.MODE_FULL_PIANO, AppMode.MODE_DUAL_PIANO, AppMode.MODE_TWIN_PIANO};

  public static SettingsFragment newInstance() {
    return new SettingsFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_settings, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    CS.SharedPref prefs = CS.Native.sharedPref(requireContext());

    RadioGroup modes = view.findViewById(R.id.id_keyboard_mode);
    // When the key is missing, the full-piano ordinal is used.
    int mode = prefs.getIntValue(AppData.pref_key_app_mode, AppMode.MODE_FULL_PIANO.ordinal());
    // Checks the button whose mode ordinal equals the stored value; if the stored value equals
    // MODE_DUAL_PIANO.ordinal(), i is 1 and id_mode_dual is checked, and a value that matches no
    // mode leaves every button unchecked.
    for (int i = 0; i < MODES.length; i++) {
      if (MODES[i].ordinal() == mode) modes.check(MODE_BUTTONS[i]);
    }
    // The listener is set after the initial check, so restoring the saved mode neither writes it
    // back nor raises the changed flag.
    modes.setOnCheckedChangeListener((group, checkedId) -> {
      for (int i = 0; i < MODE_BUTTONS.length; i++) {
        if (MODE_BUTTONS[i] == checkedId) {
          prefs.setIntValue(AppData.pref_key_app_mode, MODES[i].ordinal());
          // Each new pick writes the ordinal and sets the changed flag; nothing here clears that
          // flag.
          prefs.setBooleanValue(AppData.pref_key_is_app_mode_changed, true);
        }
      }
    });

    bindSwitch(view.findViewById(R.id.id_rainbow_keys), prefs, AppData.pref_key_rainbow_keyboard,
        AppSettings.DEFAULT_COLOR_KEY_MODE);
    bindSwitch(view.findViewById(R.id.id_particle_effect), prefs, AppData.pref_key_show_particle_effect,
        AppSettings.DEFAULT_SHOW_PARTICLE_EFFECT);

    view.findViewById(R.id.id_share_app).setOnClickListener(v -> CS.Native.shareApp(requireContext()));
    view.findViewById(R.id.id_rate_app).setOnClickListener(v -> CS.Native.rateApp(requireContext()));
    view.findViewById(R.id.id_feedback).setOnClickListener(v -> CS.Native.sendEmail(requireContext()));
    view.findViewById(R.id.id_privacy_policy).setOnClickListener(
        v -> CS.Native.openUrl(requireContext(), CS.PRIVACY_POLICY));
  }

  /**
   * Shows the stored value, or defValue when the key is missing, and saves every later toggle
   * under the same key.
   */
  private void bindSwitch(CompoundButton button, CS.SharedPref prefs, String key, boolean defValue) {
    button.setChecked(prefs.getBoolValue(key, defValue));
    button.setOnCheckedChangeListener((b, checked) -> prefs.setBooleanValue(key, checked));
  }
}
