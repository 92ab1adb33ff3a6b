/* Stand-in for RevenueCat billing, which is not served here: no subscription is active and the paywall answers Cancelled, unless a test says otherwise. */
package com.revenuecat.purchases.ui.revenuecatui.activity;

import com.revenuecat.purchases.CustomerInfo;

public abstract class PaywallResult {
    private PaywallResult() {
    }

    public static final class Cancelled extends PaywallResult {
    }

    public static final class Purchased extends PaywallResult {
        public final CustomerInfo customerInfo;

        public Purchased(CustomerInfo customerInfo) {
            this.customerInfo = customerInfo;
        }
    }

    public static final class Restored extends PaywallResult {
        public final CustomerInfo customerInfo;

        public Restored(CustomerInfo customerInfo) {
            this.customerInfo = customerInfo;
        }
    }

    public static final class Error extends PaywallResult {
        /**
         * A String here; RevenueCat's holds a PurchasesError.
         */
        public final String message;

        public Error(String message) {
            this.message = message;
        }

        @Override
        public String toString() {
            return "PaywallResult.Error(" + message + ")";
        }
    }
}
