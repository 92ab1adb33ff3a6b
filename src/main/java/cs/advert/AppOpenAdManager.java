package cs.advert;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;

import cs.CS;

import java.util.Date;

/**
 * Keeps at most one app open ad, loads it on demand when a show finds nothing ready, and reloads
 * after each dismissal or failed show.
 */
public class AppOpenAdManager {
  private static final String LOG_TAG = "AppOpenAdManager";

  // The ad unit ID for App Open ads.
 private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
  // Use test adunit for debug
  private static final String TEST_AD_UNIT_ID = "ca-app-pub-3940256099942544/3419835294";

  public AppOpenAd appOpenAd = null;
  public boolean isLoadingAd = false;
  public boolean isShowingAd = false;

  // Keep track of the time an app open ad is loaded to ensure you don't show an expired ad.
  private long loadTime = 0;

  /** Constructor. */
  public AppOpenAdManager() {}

  /** Request an ad. */
  private void loadAd(Context context) {
    // Do not load ad if there is an unused ad or one is already loading.
    if (isLoadingAd || isAdAvailable()) {
      return;
    }
    // Set before the async load so a second call arriving before a callback is ignored by the
    // guard above.
    isLoadingAd = true;
    AdManagerAdRequest request = new AdManagerAdRequest.Builder().build();
    AppOpenAd.load(
        context,
        AD_UNIT_ID,
        request,
        new AppOpenAd.AppOpenAdLoadCallback() {
          @Override
          public void onAdLoaded(AppOpenAd ad) {
            // Called when an app open ad has loaded.
            appOpenAd = ad;
            isLoadingAd = false;
            // Stamped only on success; isAdAvailable measures the ad's age from this instant.
            loadTime = (new Date()).getTime();
            Log.d(LOG_TAG, "onAdLoaded success");
          }

          @Override
          public void onAdFailedToLoad(LoadAdError loadAdError) {
            // Called when an app open ad has failed to load.
            isLoadingAd = false;
            Log.d(LOG_TAG, "onAdFailedToLoad: " + loadAdError.getMessage());
          }
        });
  }

  /** Check if the ad was loaded less than the given number of hours ago. */
  private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
    long dateDifference = (new Date()).getTime() - this.loadTime;
    long numMilliSecondsPerHour = 3600000;
    // With 4 hours the limit is 3600000 * 4 = 14400000 ms, so an ad loaded 14400001 ms ago counts
    // as expired.
    return (dateDifference < (numMilliSecondsPerHour * numHours));
  }

  /** Check if ad exists and can be shown. */
  private boolean isAdAvailable() {
    // A non-null ad older than four hours is treated as unavailable, and loadAd then fetches a
    // replacement.
    return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
  }

  /** Shows the ad if one isn't already showing. */
  public void showAdIfAvailable(final Activity activity) {
    showAdIfAvailable(
        activity,
        new OnShowAdCompleteListener() {
          @Override
          public void onShowAdComplete() {
            // Empty because the user will go back to the activity that shows the ad.
          }
        });
  }

  /** Shows the ad if one isn't already showing. */
  public void showAdIfAvailable(
      final Activity activity,
      OnShowAdCompleteListener onShowAdCompleteListener) {
    // If the app open ad is already showing, do not show the ad again.
    if (isShowingAd) {
      CS.Native.debug("The app open ad is already showing.");

      return;
    }

    // If the app open ad is not available yet, invoke the callback then load the ad.
    if (!isAdAvailable()) {
      CS.Native.debug("The app open ad is not ready yet.");

      // The caller's listener runs immediately so its flow continues even when nothing is shown;
      // the load that follows only prepares the next call.
      onShowAdCompleteListener.onShowAdComplete();

      loadAd(activity);

      return;
    }
    CS.Native.debug("Will show ad.");
    // The callback must be set before show so dismissal and failure reach it and clear
    // isShowingAd.
    appOpenAd.setFullScreenContentCallback(
        new FullScreenContentCallback() {
          @Override
          public void onAdDismissedFullScreenContent() {
            // Called when fullscreen content is dismissed.
            // Set the reference to null so isAdAvailable() returns false.
            AppOpenAdManager.this.appOpenAd = null;
            isShowingAd = false;

            CS.Native.debug("onAdDismissedFullScreenContent.");

            onShowAdCompleteListener.onShowAdComplete();
            loadAd(activity);
          }

          @Override
          public void onAdFailedToShowFullScreenContent(AdError adError) {
            // Called when fullscreen content failed to show.
            // Set the reference to null so isAdAvailable() returns false.
            AppOpenAdManager.this.appOpenAd = null;
            isShowingAd = false;

            CS.Native.debug("onAdFailedToShowFullScreenContent: " + adError.getMessage());

            onShowAdCompleteListener.onShowAdComplete();
            loadAd(activity);
          }

          @Override
          public void onAdShowedFullScreenContent() {
            // Called when fullscreen content is shown.
            CS.Native.debug("onAdShowedFullScreenContent.");
          }
        });
    // Set before show so a re-entrant call during display returns at the isShowingAd check.
    isShowingAd = true;
    appOpenAd.show(activity);
  }

  /** Told when a show has ended, or at once when no ad was ready. */
  public interface OnShowAdCompleteListener {
    void onShowAdComplete();
  }
}
