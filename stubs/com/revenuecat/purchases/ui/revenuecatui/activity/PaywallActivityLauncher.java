/* Stand-in for RevenueCat billing, which is not served here: no subscription is active and the paywall answers Cancelled, unless a test says otherwise. */
package com.revenuecat.purchases.ui.revenuecatui.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.revenuecat.purchases.Purchases;

public class PaywallActivityLauncher {
    private static PaywallResult answer = new PaywallResult.Cancelled();

    private final PaywallResultHandler resultHandler;

    public PaywallActivityLauncher(Activity activity, PaywallResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    /** For tests only: what the next paywalls answer instead of Cancelled. */
    public static void answerForTests(PaywallResult result) {
        answer = result;
    }

    /**
     * Without the entitlement among the active subscriptions the paywall is shown, and its answer
     * reaches the handler on the main thread.
     */
    public void launchIfNeeded(String requiredEntitlementIdentifier, Object offering, Object fontProvider,
                               boolean shouldDisplayDismissButton) {
        // Uses subscription ids; RevenueCat checks active entitlements.
        if (Purchases.getSharedInstance().getCustomerInfo().getActiveSubscriptions()
                .contains(requiredEntitlementIdentifier)) {
            return;
        }
        // Shows nothing; the other arguments are ignored.
        PaywallResult result = answer;
        new Handler(Looper.getMainLooper()).post(() -> resultHandler.onActivityResult(result));
    }
}
