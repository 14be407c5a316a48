/*
 * Receives RevenueCat purchaser info during the cloud account check and updates the app-wide
 * premium flag in GlobalVar from the "Premium" entitlement.
 */
package com.apps.ips.teacheraidepro3;

import android.util.Log;

import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;

public class CloudPremiumCheckListener implements ReceivePurchaserInfoListener {

    public final SettingsCloudAccount.CloudAccountCheck cloudAccount;

    public CloudPremiumCheckListener(SettingsCloudAccount.CloudAccountCheck cloudAccount) {
        this.cloudAccount = cloudAccount;
    }

    @Override
    public void onReceived(PurchaserInfo purchaserInfo) {
        // GlobalVar is the application object, reached through the owner's application context.
        GlobalVar globalVariables = (GlobalVar) cloudAccount.owner.getApplicationContext();
        EntitlementInfo entitlement = purchaserInfo.getEntitlements().get("Premium");
        // An active entitlement sets premium true; an inactive one leaves the flag as it was.
        if (entitlement != null) {
            Log.e("CC2", "premium not null");
            if (purchaserInfo.getEntitlements().get("Premium").isActive()) {
                globalVariables.setPremium(true);
            }
        } else {
            // Having no "Premium" entitlement at all clears the flag.
            globalVariables.setPremium(false);
        }
    }

    /**
     * Errors are ignored, so the flag keeps its prior value.
     */
    @Override
    public void onError(PurchasesError purchasesError) {

    }
}
