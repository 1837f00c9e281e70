// Stand-in for the Amazon Appstore IAP SDK (com.amazon.device.iap.model): a product offered for
// sale.
package com.amazon.device.iap.model;

public final class Product {
    private final String sku;
    private final ProductType productType;

    public Product(String sku, ProductType productType) {
        this.sku = sku;
        this.productType = productType;
    }

    public String getSku() {
        return sku;
    }
}
