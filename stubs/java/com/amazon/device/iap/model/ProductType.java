// Stand-in for Amazon's in-app purchasing ProductType (the surface this app calls). Not the real SDK.
package com.amazon.device.iap.model;

public enum ProductType {
    SUBSCRIPTION
}
