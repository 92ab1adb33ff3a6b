/* Stand-in for RevenueCat billing, which is not served here: no subscription is active and the paywall answers Cancelled, unless a test says otherwise. */
package com.revenuecat.purchases;

import android.content.Context;

public class PurchasesConfiguration {
    final String apiKey;

    PurchasesConfiguration(String apiKey) {
        this.apiKey = apiKey;
    }

    public static class Builder {
        private final String apiKey;

        public Builder(Context context, String apiKey) {
            // The context is ignored here.
            this.apiKey = apiKey;
        }

        public PurchasesConfiguration build() {
            return new PurchasesConfiguration(apiKey);
        }
    }
}
