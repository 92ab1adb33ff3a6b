/* Stand-in for Google Mobile Ads, which is not served here: ads load at once and report shown and dismissed. */
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * What the app-open and interstitial stand-ins share: loading answers on the main thread, and
 * showing reports shown, then dismissed.
 */
public abstract class FullScreenAd {
    private FullScreenContentCallback callback;

    protected static void onMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        Log.d("MobileAds", getClass().getSimpleName() + " shown on " + activity);
        if (callback != null) {
            FullScreenContentCallback shown = callback;
            shown.onAdShowedFullScreenContent();
            // Dismissed on the next main-loop turn, with no user action.
            onMainThread(shown::onAdDismissedFullScreenContent);
        }
    }
}
