// Stand-in for Amazon's in-app purchasing FulfillmentResult (the surface this app calls). Not the
// real SDK.
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED
}
