// Stand-in for Samsung's in-app billing helper (the app's calls, under readable names): answers
// unpaid. The owned list is empty, product requests answer an error, the store package is never
// installed and a payment (PaymentActivity) does not complete. Samsung's helper comes from no
// registry. Not the real SDK.
package iaphelper;

import android.content.Context;

import iaplistener.ActivityCallback;
import iaplistener.PaymentListener;

import java.util.ArrayList;

public final class SamsungIapHelper {
    /** The one helper, once getInstance has made it. */
    public static SamsungIapHelper instance;

    /** The context of the last getInstance call; the app starts the store activities on it. */
    public Context context;
    public int operationMode;
    public PaymentListener paymentListener;
    public final ArrayList<ProductRequest> pendingRequests = new ArrayList<>();

    private SamsungIapHelper() {
    }

    public static synchronized SamsungIapHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SamsungIapHelper();
        }
        instance.context = context;
        return instance;
    }

    public void setMode(int mode) {
        operationMode = mode;
    }

    /** Starts a request. Another request is never in progress here, so it does not throw. */
    public void beginRequest() throws BusyException {
    }

    /** Runs the queued requests; each answers its listener with an error. */
    public void runPendingRequests() {
        ArrayList<ProductRequest> requests = new ArrayList<>(pendingRequests);
        pendingRequests.clear();
        for (ProductRequest request : requests) {
            request.answer();
        }
    }

    /** Nothing is owned: answers no error and an empty list. */
    public void queryOwnedItems(String productType, ActivityCallback listener) {
        listener.onGetOwnedProducts(new IapError(0, ""), new ArrayList<OwnedProduct>());
    }

    /** Thrown when a request starts while another is in progress. */
    public static final class BusyException extends Exception {
        public BusyException(String message) {
            super(message);
        }
    }
}
