/*
 * Receives RevenueCat purchaser info for a cloud account update and sets the premium flag in
 * GlobalVar from the "Premium" entitlement.
 */
package com.apps.ips.teacheraidepro3;

import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;

public class CloudPremiumUpdateListener implements ReceivePurchaserInfoListener {

    public final SettingsCloudAccount.CloudAccountUpdate cloudAccount;

    public CloudPremiumUpdateListener(SettingsCloudAccount.CloudAccountUpdate cloudAccount) {
        this.cloudAccount = cloudAccount;
    }

    @Override
    public void onReceived(PurchaserInfo purchaserInfo) {
        // The owner's application context is cast to GlobalVar, which holds the flag.
        GlobalVar globalVariables = (GlobalVar) cloudAccount.owner.getApplicationContext();
        EntitlementInfo entitlement = purchaserInfo.getEntitlements().get("Premium");
        // Only an active entitlement sets premium; an inactive one changes nothing.
        if (entitlement != null) {

            if (purchaserInfo.getEntitlements().get("Premium").isActive()) {
                globalVariables.setPremium(true);
            }
        } else {
            // A missing "Premium" entitlement turns premium off.
            globalVariables.setPremium(false);
        }
    }

    /**
     * On error nothing happens and the flag is unchanged.
     */
    @Override
    public void onError(PurchasesError purchasesError) {

    }
}
