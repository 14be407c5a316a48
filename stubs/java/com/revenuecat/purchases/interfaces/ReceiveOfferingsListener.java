// Stand-in for RevenueCat's ReceiveOfferingsListener (4.x surface this app calls): the answer to
// getOfferings. Not the real SDK.
package com.revenuecat.purchases.interfaces;

import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.PurchasesError;

public interface ReceiveOfferingsListener {
    void onReceived(Offerings offerings);

    void onError(PurchasesError error);
}
