/*
 * Handles the result of a Premium purchase for the subscription settings screen. On completion, it
 * shows the active state only when the "Premium" entitlement exists and is active. Errors,
 * including a user cancel, are only logged.
 */
package com.apps.ips.teacheraidepro3;

import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;
import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.MakePurchaseListener;

public class PremiumPurchaseListener implements MakePurchaseListener {

    public final SettingsSubscription settings;

    public PremiumPurchaseListener(SettingsSubscription settings) {

        this.settings = settings;

    }

    @Override
    public void onCompleted(@NonNull Purchase purchase, @NonNull PurchaserInfo purchaserInfo) {

        // The null check comes first so isActive is never called on a missing entitlement.
        if (purchaserInfo.getEntitlements().get("Premium") != null &&
                purchaserInfo.getEntitlements().get("Premium").isActive()) {

            settings.activeText.setVisibility(View.VISIBLE);
            settings.priceBox.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the button's layout space.
            settings.refreshButton.setVisibility(View.INVISIBLE);
            settings.isPremium = true;

        }

    }

    @Override
    public void onError(@NonNull PurchasesError error, boolean userCancelled) {

        // Only logging happens here; the screen and isPremium stay as they were.
        Log.e("TAPRO33", error.toString());

    }

}
