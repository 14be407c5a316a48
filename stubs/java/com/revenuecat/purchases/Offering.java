// Stand-in for RevenueCat's Offering (4.x surface this app calls): its packages. Not the real SDK.
package com.revenuecat.purchases;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Offering {
    private final List<Package> availablePackages;

    public Offering(List<Package> availablePackages) {
        this.availablePackages = Collections.unmodifiableList(new ArrayList<>(availablePackages));
    }

    public List<Package> getAvailablePackages() {
        return availablePackages;
    }
}
