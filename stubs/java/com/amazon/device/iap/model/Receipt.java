// Stand-in for Amazon's in-app purchasing Receipt (the surface this app calls). The stand-in service
// never hands one out. Not the real SDK.
package com.amazon.device.iap.model;

import java.util.Date;

public final class Receipt {
    private final String receiptId;
    private final String sku;
    private final ProductType productType;
    private final Date cancelDate;

    /** cancelDate is null for a receipt that is not cancelled. */
    public Receipt(String receiptId, String sku, ProductType productType, Date cancelDate) {
        this.receiptId = receiptId;
        this.sku = sku;
        this.productType = productType;
        this.cancelDate = cancelDate;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public String getSku() {
        return sku;
    }

    public ProductType getProductType() {
        return productType;
    }

    public boolean isCanceled() {
        return cancelDate != null;
    }

    public Date getCancelDate() {
        return cancelDate;
    }

    @Override
    public String toString() {
        return "Receipt(" + receiptId + ", " + sku + ", " + productType + ", canceled=" + isCanceled() + ")";
    }
}
