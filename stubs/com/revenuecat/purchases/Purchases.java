/* Stand-in for RevenueCat billing, which is not served here: no subscription is active and the paywall answers Cancelled, unless a test says otherwise. */
package com.revenuecat.purchases;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.revenuecat.purchases.interfaces.UpdatedCustomerInfoListener;

import java.util.Collections;

public class Purchases {
    private static Purchases sharedInstance;
    private static boolean debugLogs;

    private final CustomerInfo customerInfo = new CustomerInfo(Collections.<String>emptySet());

    public static Purchases configure(PurchasesConfiguration configuration) {
        // The API key is ignored.
        sharedInstance = new Purchases();
        return sharedInstance;
    }

    public static void setDebugLogsEnabled(boolean enabled) {
        debugLogs = enabled;
    }

    public static Purchases getSharedInstance() {
        if (sharedInstance == null) {
            throw new IllegalStateException("Purchases is not configured");
        }
        return sharedInstance;
    }

    /**
     * Answers at once here; RevenueCat's takes a callback.
     */
    public CustomerInfo getCustomerInfo() {
        return customerInfo;
    }

    /** The listener hears the customer info at once, as it does once a cached one is known. */
    public void setUpdatedCustomerInfoListener(UpdatedCustomerInfoListener listener) {
        if (debugLogs) Log.d("Purchases", "customer info: " + customerInfo.getActiveSubscriptions());
        new Handler(Looper.getMainLooper()).post(() -> listener.onReceived(customerInfo));
    }
}
