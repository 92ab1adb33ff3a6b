package cs.advert;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import cs.CS;

/**
 * Runnable so a caller can post run() to show the ad; each run starts a new load whether or not an
 * ad was shown.
 */
public class CSInterstitialAds implements Runnable{

    private final String INTERSTITIAL_AD = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    // test interstitial id
    private final String TEST_INTERSTITIAL_AD= "ca-app-pub-3940256099942544/1033173712";
    private InterstitialAd interstitialAd;
    private Activity activity;
    public CSInterstitialAds(Activity activity)
    {
        this.activity = activity;
    }
    public void loadAd()
    {
        AdRequest adRequest = new AdRequest.Builder().build();

        // The application context is used for loading, while show needs the activity.
        InterstitialAd.load(activity.getApplicationContext(),INTERSTITIAL_AD, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The interstitialAd reference will be null until
                        // an ad is loaded.
                        CSInterstitialAds.this.interstitialAd = interstitialAd;
                        CS.Native.debug("onAdLoaded");

                        // Callbacks are attached per loaded ad; clearing the field on dismissal or
                        // failure stops run() from showing the same ad twice.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed. A newer ad loaded
                                // meanwhile is kept.
                                if (CSInterstitialAds.this.interstitialAd == interstitialAd) {
                                    CSInterstitialAds.this.interstitialAd = null;
                                }
                                CS.Native.debug("The ad was dismissed.");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                CSInterstitialAds.this.interstitialAd = null;
                                CS.Native.debug("The ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                CS.Native.debug("The ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        CS.Native.debug(loadAdError.getMessage());
                        // Cleared on failure so run() falls into the branch that requests another
                        // load.
                        CSInterstitialAds.this.interstitialAd = null;
                    }
                });


    }

    @Override
    public void run() {
        if (interstitialAd != null) {
            CS.Native.debug("Interstitial ad shown");
            interstitialAd.show(activity);
            // A new load starts right after show; its success may replace the field before the
            // shown ad is dismissed, and that dismissal then leaves the new one in place.
            loadAd();
        } else {
            // Nothing is ready, so this call only starts a load and a later run() can show it.
            loadAd();
            CS.Native.debug("The interstitial wasn't loaded yet.");
        }
    }
}
