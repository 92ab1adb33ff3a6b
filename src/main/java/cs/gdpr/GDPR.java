/*
 * Runs a callback once personalised-ads consent is known, asking for it when none is stored.
 * OnGDPRProvided must be called before init, because both paths through init run the stored
 * Runnable. An answer is stored as 1 for accept and 0 for decline. Any stored value of zero or
 * more counts as answered, while the default of -1 means the dialog is shown.
 */
package cs.gdpr;

import android.app.Activity;
import android.app.AlertDialog;

import com.fenranor.harmoniumlite.R;

import cs.CS;

/**
 * Asks once for consent to personalised ads, remembers the answer, then calls back; with an answer
 * stored it calls back at once.
 */
public class GDPR {
    public static final String PREF_KEY_GDPR_CONSENT = "pref_key_gdpr_consent";

    private Runnable onProvided;

    public void OnGDPRProvided(Runnable onProvided) {
        this.onProvided = onProvided;
    }

    public void init(Activity activity) {
        CS.SharedPref prefs = CS.Native.sharedPref(activity);
        if (prefs.getIntValue(PREF_KEY_GDPR_CONSENT, -1) >= 0) {
            onProvided.run();
            return;
        }
        // The dialog cannot be cancelled, so it closes only through one of its two buttons, and
        // both store an answer and run the callback.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.gdpr_title)
                .setMessage(R.string.gdpr_message)
                .setCancelable(false)
                .setPositiveButton(R.string.gdpr_accept, (dialog, which) -> answer(prefs, 1))
                .setNegativeButton(R.string.gdpr_decline, (dialog, which) -> answer(prefs, 0))
                .show();
    }

    private void answer(CS.SharedPref prefs, int consent) {
        // The answer is saved before the callback runs, so a later init finds it and skips the
        // dialog.
        prefs.setIntValue(PREF_KEY_GDPR_CONSENT, consent);
        onProvided.run();
    }
}
