// Stand-in for RevenueCat's Callback (4.x surface this app calls): the answer to canMakePayments.
// Not the real SDK.
package com.revenuecat.purchases.interfaces;

public interface Callback<T> {
    void onReceived(T value);
}
