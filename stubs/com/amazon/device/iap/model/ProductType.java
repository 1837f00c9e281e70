// Stand-in for the Amazon Appstore IAP SDK (com.amazon.device.iap.model): the kind of product.
package com.amazon.device.iap.model;

public enum ProductType {
    CONSUMABLE,
    ENTITLED,
    SUBSCRIPTION
}
