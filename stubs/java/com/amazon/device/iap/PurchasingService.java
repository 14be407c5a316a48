// Stand-in for Amazon's in-app purchasing PurchasingService (the surface this app calls): answers
// unpaid. User data names a local user; purchase updates hold no receipts; product data answers
// NOT_SUPPORTED; a purchase answers FAILED without a receipt. Each request gets a RequestId and its
// answer goes to the registered listener on the main thread (at once when asked there, else posted
// to the main looper). Not the real SDK.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.Collections;
import java.util.Set;

public final class PurchasingService {
    private static final UserData LOCAL_USER = new UserData("local-user", "US");
    private static PurchasingListener listener;

    private PurchasingService() {
    }

    public static synchronized void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static RequestId getUserData() {
        final RequestId id = new RequestId();
        deliver(new Answer() {
            void to(PurchasingListener l) {
                l.onUserDataResponse(new UserDataResponse(id, UserDataResponse.RequestStatus.SUCCESSFUL, LOCAL_USER));
            }
        });
        return id;
    }

    public static RequestId getPurchaseUpdates(boolean reset) {
        final RequestId id = new RequestId();
        deliver(new Answer() {
            void to(PurchasingListener l) {
                l.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(id, PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL,
                        LOCAL_USER, Collections.<Receipt>emptyList(), false));
            }
        });
        return id;
    }

    public static RequestId getProductData(final Set<String> skus) {
        final RequestId id = new RequestId();
        deliver(new Answer() {
            void to(PurchasingListener l) {
                l.onProductDataResponse(new ProductDataResponse(id, ProductDataResponse.RequestStatus.NOT_SUPPORTED,
                        Collections.<String, Product>emptyMap(), skus));
            }
        });
        return id;
    }

    public static RequestId purchase(String sku) {
        final RequestId id = new RequestId();
        deliver(new Answer() {
            void to(PurchasingListener l) {
                l.onPurchaseResponse(new PurchaseResponse(id, PurchaseResponse.RequestStatus.FAILED, LOCAL_USER, null));
            }
        });
        return id;
    }

    /** Nothing is ever owned here, so there is nothing to record. */
    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
    }

    private abstract static class Answer implements Runnable {
        abstract void to(PurchasingListener l);

        public void run() {
            PurchasingListener l;
            synchronized (PurchasingService.class) {
                l = listener;
            }
            if (l != null) {
                to(l);
            }
        }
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
