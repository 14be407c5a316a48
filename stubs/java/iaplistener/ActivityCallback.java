// Stand-in for Samsung's in-app billing owned-list listener (the helper's answer to
// SamsungIapHelper.queryOwnedItems). Samsung's helper comes from no registry. Not the real SDK.
package iaplistener;

import iaphelper.IapError;
import iaphelper.OwnedProduct;

import java.util.ArrayList;

public interface ActivityCallback {
    void onGetOwnedProducts(IapError error, ArrayList<OwnedProduct> ownedProducts);
}
