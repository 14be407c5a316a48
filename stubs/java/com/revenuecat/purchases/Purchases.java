// Stand-in for RevenueCat's Purchases (4.x surface this app calls): answers unpaid. No entitlement is
// active, a restore answers a PurchaserInfo without entitlements, offerings and purchases answer an
// error, canMakePayments answers true (billing is there, nothing is owned). Answers arrive on the main thread: at once when asked there,
// else posted to the main looper. Only a test may set an entitlement (setEntitlementForTest).
// Not the real SDK.
package com.revenuecat.purchases;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.revenuecat.purchases.interfaces.Callback;
import com.revenuecat.purchases.interfaces.MakePurchaseListener;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsListener;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Purchases {
    private static final Map<String, EntitlementInfo> entitlements = new LinkedHashMap<>();
    private static Purchases sharedInstance;
    private static boolean debugLogs;

    private String appUserId = newAnonymousId();

    private Purchases() {
    }

    public static synchronized Purchases configure(Context context, String apiKey) {
        sharedInstance = new Purchases();
        return sharedInstance;
    }

    /** The configured instance; one is made on first use if configure was never called. */
    public static synchronized Purchases getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new Purchases();
        }
        return sharedInstance;
    }

    public static void setDebugLogsEnabled(boolean enabled) {
        debugLogs = enabled;
    }

    /** Billing is there; nothing is owned: answers true. */
    public static void canMakePayments(Context context, List<BillingFeature> features, final Callback<Boolean> callback) {
        deliver(new Runnable() {
            public void run() {
                callback.onReceived(Boolean.TRUE);
            }
        });
    }

    /**
     * For tests only; nothing in the app calls it. Sets the entitlement id to active or inactive,
     * or removes it when active is null. Later PurchaserInfo answers carry it.
     */
    public static synchronized void setEntitlementForTest(String id, Boolean active) {
        if (active == null) {
            entitlements.remove(id);
        } else {
            entitlements.put(id, new EntitlementInfo(id, active));
        }
    }

    private static synchronized PurchaserInfo currentInfo() {
        return new PurchaserInfo(entitlements);
    }

    public void getPurchaserInfo(final ReceivePurchaserInfoListener listener) {
        final PurchaserInfo info = currentInfo();
        deliver(new Runnable() {
            public void run() {
                listener.onReceived(info);
            }
        });
    }

    public void restorePurchases(final ReceivePurchaserInfoListener listener) {
        getPurchaserInfo(listener);
    }

    /** The store can't be asked for prices here: answers an error. */
    public void getOfferings(final ReceiveOfferingsListener listener) {
        deliver(new Runnable() {
            public void run() {
                listener.onError(new PurchasesError("StoreProblemError", "No store to ask for offerings"));
            }
        });
    }

    /** A purchase does not complete: answers an error, not cancelled by the user. */
    public void purchasePackage(Activity activity, Package packageToPurchase, final MakePurchaseListener listener) {
        deliver(new Runnable() {
            public void run() {
                listener.onError(new PurchasesError("PurchaseNotAllowedError", "Purchase not completed"), false);
            }
        });
    }

    public synchronized String getAppUserID() {
        return appUserId;
    }

    public synchronized void identify(String newAppUserId) {
        appUserId = newAppUserId;
    }

    /** Back to a new anonymous user. */
    public synchronized void reset() {
        appUserId = newAnonymousId();
    }

    private static String newAnonymousId() {
        return "anonymous:" + UUID.randomUUID().toString().replace("-", "");
    }

    private static void deliver(Runnable answer) {
        Looper main = Looper.getMainLooper();
        if (main == null || Looper.myLooper() == main) {
            answer.run();
        } else {
            new Handler(main).post(answer);
        }
    }
}
