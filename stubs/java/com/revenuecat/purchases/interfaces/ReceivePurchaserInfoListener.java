// Stand-in for RevenueCat's ReceivePurchaserInfoListener (4.x surface this app calls): the answer to
// getPurchaserInfo and restorePurchases. Not the real SDK.
package com.revenuecat.purchases.interfaces;

import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.PurchasesError;

public interface ReceivePurchaserInfoListener {
    void onReceived(PurchaserInfo purchaserInfo);

    void onError(PurchasesError error);
}
