/* Stand-in for RevenueCat billing, which is not served here: no subscription is active and the paywall answers Cancelled, unless a test says otherwise. */
package com.revenuecat.purchases.ui.revenuecatui.activity;

public interface PaywallResultHandler {
    void onActivityResult(PaywallResult result);
}
