// Stand-in for RevenueCat's Package (4.x surface this app calls): a package and its store product,
// whose price the app reads as getProduct().a(). Not the real SDK.
package com.revenuecat.purchases;

public final class Package {
    private final Product product;

    public Package(Product product) {
        this.product = product;
    }

    public Product getProduct() {
        return product;
    }

    /** The store product of a package. */
    public static final class Product {
        private final String price;

        public Product(String price) {
            this.price = price;
        }

        /** The price text (the name under which the app calls it). */
        public String a() {
            return price;
        }
    }
}
