// Stand-in for Google Play Billing's Purchase: only the type that RevenueCat's MakePurchaseListener
// names in onCompleted. The app never reads it, and no purchase completes here. Not the real library.
package com.android.billingclient.api;

public final class Purchase {
}
