/*
 * Shows the result of restoring a subscription on the settings screen. When the "Premium"
 * entitlement is active, it updates the screen and marks premium both on the application object
 * and on the settings screen, then confirms with an alert. If the entitlement exists but is
 * inactive, it tells the user there is nothing to restore. Errors are ignored.
 */
package com.apps.ips.teacheraidepro3;

import android.view.View;

import androidx.annotation.NonNull;

import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;

public class RestoreSubscriptionListener implements ReceivePurchaserInfoListener {

    public final SettingsSubscription settings;

    public RestoreSubscriptionListener(SettingsSubscription settings) {

        this.settings = settings;

    }

    @Override
    public void onError(@NonNull PurchasesError error) {  }

    @Override
    public void onReceived(@NonNull PurchaserInfo purchaserInfo) {

        // When there is no Premium entitlement at all, neither alert is shown.
        if (purchaserInfo.getEntitlements().get("Premium") != null) {

            if (purchaserInfo.getEntitlements().get("Premium").isActive()) {

                settings.activeText.setVisibility(View.VISIBLE);
                settings.priceBox.setVisibility(View.GONE);
                settings.refreshButton.setVisibility(View.INVISIBLE);

                ((GlobalVar) settings.getApplicationContext()).setPremium(Boolean.TRUE);

                settings.isPremium = true;

                settings.showAlert(settings.getString(R.string.Alert),
                        settings.getString(R.string.SubscriptionRestored));

            } else settings.showAlert(settings.getString(R.string.Alert),
                    settings.getString(R.string.NoSubscriptionToRestore));

        }

    }

}
