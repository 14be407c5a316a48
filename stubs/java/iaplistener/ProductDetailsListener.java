// Stand-in for Samsung's in-app billing product-details listener (the answer to a ProductRequest).
// Samsung's helper comes from no registry. Not the real SDK.
package iaplistener;

import iaphelper.IapError;
import iaphelper.ProductDetails;

import java.util.ArrayList;

public interface ProductDetailsListener {
    void onGetProducts(IapError error, ArrayList<ProductDetails> products);
}
