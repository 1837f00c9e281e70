// Stand-in for the Amazon Appstore IAP SDK (com.amazon.device.iap.model): answer to
// PurchasingService.purchase.
package com.amazon.device.iap.model;

public final class PurchaseResponse {
    public enum RequestStatus { SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_PURCHASED, NOT_SUPPORTED }

    private final RequestStatus requestStatus;
    private final UserData userData;
    private final Receipt receipt;

    public PurchaseResponse(RequestStatus requestStatus, UserData userData, Receipt receipt) {
        this.requestStatus = requestStatus;
        this.userData = userData;
        this.receipt = receipt;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public Receipt getReceipt() {
        return receipt;
    }

    public UserData getUserData() {
        return userData;
    }

    @Override
    public String toString() {
        return "PurchaseResponse{requestStatus=" + requestStatus
                + ", userId=" + (userData == null ? null : userData.getUserId())
                + ", receiptId=" + (receipt == null ? null : receipt.getReceiptId()) + "}";
    }
}
