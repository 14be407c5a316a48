// Stand-in for RevenueCat's Offerings (4.x surface this app calls). The stand-in Purchases never
// answers offerings (the store can't be asked for prices). Not the real SDK.
package com.revenuecat.purchases;

public final class Offerings {
    private final Offering current;

    public Offerings(Offering current) {
        this.current = current;
    }

    public Offering getCurrent() {
        return current;
    }
}
