// Stand-in for Samsung's in-app billing product-details request: queued on the helper, it answers its
// listener with an error and no products (no store to ask here). Samsung's helper comes from no
// registry. Not the real SDK.
package iaphelper;

import android.content.Context;

import iaplistener.ProductDetailsListener;

import java.util.ArrayList;

public final class ProductRequest {
    /** The item ids asked for, comma separated (set before the request runs). */
    public static String itemIds = "";

    private final ProductDetailsListener listener;

    public ProductRequest(SamsungIapHelper helper, Context context, ProductDetailsListener listener) {
        this.listener = listener;
    }

    /** Answers the listener: the store is not there, so an error and an empty list. */
    void answer() {
        listener.onGetProducts(new IapError(PackageCheck.NOT_INSTALLED, "Galaxy Store not installed; no details for " + itemIds),
                new ArrayList<ProductDetails>());
    }
}
