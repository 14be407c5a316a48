// Stand-in for RevenueCat's PurchasesError (4.x surface this app calls): a code and a message, shown
// through toString. Not the real SDK.
package com.revenuecat.purchases;

public final class PurchasesError {
    private final String code;
    private final String message;

    public PurchasesError(String code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "PurchasesError(code=" + code + ", message=" + message + ")";
    }
}
