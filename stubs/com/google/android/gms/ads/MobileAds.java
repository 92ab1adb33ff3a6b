/* Stand-in for Google Mobile Ads, which is not served here: ads load at once and report shown and dismissed. */
package com.google.android.gms.ads;

import android.util.Log;

public class MobileAds {
    public static void setRequestConfiguration(RequestConfiguration configuration) {
        // Only logs; nothing is stored.
        Log.d("MobileAds", "request configuration set, test devices " + configuration.testDeviceIds);
    }
}
