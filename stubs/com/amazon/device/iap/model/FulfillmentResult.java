// Stand-in for the Amazon Appstore IAP SDK (com.amazon.device.iap.model): how a receipt was
// fulfilled.
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED,
    UNAVAILABLE
}
