// Stand-in for Amazon's in-app purchasing Product (the surface this app calls): its price. Not the
// real SDK.
package com.amazon.device.iap.model;

public final class Product {
    private final String sku;
    private final String price;

    public Product(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "Product(" + sku + ", " + price + ")";
    }
}
