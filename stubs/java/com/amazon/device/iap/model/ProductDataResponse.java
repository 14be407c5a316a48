// Stand-in for Amazon's in-app purchasing ProductDataResponse (the surface this app calls). Not the
// real SDK.
package com.amazon.device.iap.model;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Holds one answer to a product-data request; the constructor copies the map and set into
 * unmodifiable views, so null for either throws.
 */
public final class ProductDataResponse {
    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    private final RequestId requestId;
    private final RequestStatus requestStatus;
    private final Map<String, Product> productData;
    private final Set<String> unavailableSkus;

    public ProductDataResponse(RequestId requestId, RequestStatus requestStatus,
                               Map<String, Product> productData, Set<String> unavailableSkus) {
        this.requestId = requestId;
        this.requestStatus = requestStatus;
        this.productData = Collections.unmodifiableMap(new LinkedHashMap<>(productData));
        this.unavailableSkus = Collections.unmodifiableSet(new HashSet<>(unavailableSkus));
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public Map<String, Product> getProductData() {
        return productData;
    }

    public Set<String> getUnavailableSkus() {
        return unavailableSkus;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + requestId + ", " + requestStatus + ")";
    }
}
