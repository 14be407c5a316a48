// Stand-in for Amazon's in-app purchasing RequestId (the surface this app calls): a unique id per
// request. Not the real SDK.
package com.amazon.device.iap.model;

import java.util.UUID;

public final class RequestId {
    private final String id = UUID.randomUUID().toString();

    @Override
    public String toString() {
        return id;
    }
}
