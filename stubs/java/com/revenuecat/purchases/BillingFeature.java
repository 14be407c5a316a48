// Stand-in for RevenueCat's BillingFeature (4.x surface this app calls). Not the real SDK.
package com.revenuecat.purchases;

public enum BillingFeature {
    SUBSCRIPTIONS
}
