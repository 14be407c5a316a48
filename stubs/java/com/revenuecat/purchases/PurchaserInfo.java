// Stand-in for RevenueCat's PurchaserInfo (4.x surface this app calls): the entitlements by id.
// Unpaid unless a test has set one with Purchases.setEntitlementForTest. Not the real SDK.
package com.revenuecat.purchases;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class PurchaserInfo {
    private final Map<String, EntitlementInfo> entitlements;

    public PurchaserInfo(Map<String, EntitlementInfo> entitlements) {
        this.entitlements = Collections.unmodifiableMap(new LinkedHashMap<>(entitlements));
    }

    /** get(id) answers null when the entitlement is absent. */
    public Map<String, EntitlementInfo> getEntitlements() {
        return entitlements;
    }

    @Override
    public String toString() {
        return "PurchaserInfo" + entitlements.values();
    }
}
