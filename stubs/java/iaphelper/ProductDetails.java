// Stand-in for Samsung's in-app billing product value: the price text. The stand-in helper never
// hands one out. Samsung's helper comes from no registry. Not the real SDK.
package iaphelper;

public final class ProductDetails {
    public final String price;

    public ProductDetails(String price) {
        this.price = price;
    }
}
