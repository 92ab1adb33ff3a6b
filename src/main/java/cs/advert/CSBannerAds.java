package cs.advert;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import cs.CS;

/**
 * Holds one banner view; setUp must run before loadAd or setVisibility, which dereference adView
 * and adRequestBuilder.
 */
public class CSBannerAds {
    public static String  BANNER_AD ="ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    // use test banner id for debug
    public static String TEST_BANNER_AD ="ca-app-pub-3940256099942544/6300978111";
    private Context context;
    private RelativeLayout parentLayout;
    private WindowManager windowManager;
    private AdView adView = null;
    private AdRequest.Builder adRequestBuilder;

    public CSBannerAds(RelativeLayout parentLayout, WindowManager windowManager, Context context)
    {
        this.parentLayout = parentLayout;
        this.windowManager = windowManager;
        this.context = context;
    }

    public void loadAd()
    {
        // Builds a fresh request from the builder created in setUp on every call.
        adView.loadAd(adRequestBuilder.build());
    }
    public void setUp()
    {
        // Each call creates another AdView and adds it to parentLayout; only the newest is kept in
        // adView.
        adRequestBuilder =new AdRequest.Builder() ;
        /**setting up adview*/
        adView = new AdView(context);

        /**set the banner ad id*/
        adView.setAdUnitId(BANNER_AD);

        /** set event listener */
        setAdEventListener(adView);

        /**set the ad size*/
        setAdSize(adView);

        /**set the ad position*/
        setAdsPosition(adView);


    }

    /**
     * set the banner ad listener and do corresponding actions
     * @param adView
     */
    private void setAdEventListener(AdView adView)
    {
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                super.onAdLoaded();
                CS.Native.debug("Banner Ad Loaded");
            }

        });
    }

    /**
     * set the position of banner ad
     * @param adView
     */
    private void setAdsPosition(AdView adView)
    {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Pinned to the top of the parent at full width with wrap-content height.
        parentLayout.addView(adView,params);
    }

    /**
     * size the adaptive banner to half the screen width
     * @param adView
     */
    private void setAdSize(AdView adView)
    {
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Width is halved before converting to dp; for example 1080 px at density 2.625 gives 540
        // / 2.625 = 205 dp.
        float widthPixels = outMetrics.widthPixels / 2.0f;
        float density = outMetrics.density;

        // The adaptive size API takes a width in dp, so pixels are divided by density and
        // truncated.
        int adWidth = (int) (widthPixels / density);

        adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth));

    }

    public void setVisibility(boolean isShowing)
    {
        // GONE rather than INVISIBLE so the hidden banner takes no layout space.
        adView.setVisibility(isShowing?View.VISIBLE:View.GONE);
    }
}
