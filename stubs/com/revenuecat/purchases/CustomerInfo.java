/* Stand-in for RevenueCat billing, which is not served here: no subscription is active and the paywall answers Cancelled, unless a test says otherwise. */
package com.revenuecat.purchases;

import java.util.Collections;
import java.util.Set;

public class CustomerInfo {
    private final Set<String> activeSubscriptions;

    public CustomerInfo(Set<String> activeSubscriptions) {
        this.activeSubscriptions = Collections.unmodifiableSet(activeSubscriptions);
    }

    public Set<String> getActiveSubscriptions() {
        return activeSubscriptions;
    }
}
