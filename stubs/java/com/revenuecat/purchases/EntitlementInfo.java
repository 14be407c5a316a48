// Stand-in for RevenueCat's EntitlementInfo (4.x surface this app calls): one entitlement, active or
// not. Not the real SDK.
package com.revenuecat.purchases;

public final class EntitlementInfo {
    private final String identifier;
    private final boolean active;

    public EntitlementInfo(String identifier, boolean active) {
        this.identifier = identifier;
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public String toString() {
        return "EntitlementInfo(" + identifier + ", active=" + active + ")";
    }
}
