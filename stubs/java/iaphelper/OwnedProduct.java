// Stand-in for Samsung's in-app billing owned-product value: item id and the pass-through parameter
// given at purchase. The stand-in helper never owns one. Samsung's helper comes from no registry.
// Not the real SDK.
package iaphelper;

public final class OwnedProduct {
    public final String itemId;
    public final String passThroughParam;

    public OwnedProduct(String itemId, String passThroughParam) {
        this.itemId = itemId;
        this.passThroughParam = passThroughParam;
    }
}
