/*
 * A mutable bean passed to SDKCallback.onPaymentSuccess; each field starts as null or 0 and is
 * filled through its setter.
 */
package com.selrifen.v5.model;

/**
 * A confirmed Play purchase as reported to the game.
 */
public class GMOPaymentResult {
    private String packageName;
    private String productId;
    private int purchaseTime;
    /**
     * Stays 0 until set, so an unset state cannot be told from a state of 0.
     */
    private int purchaseState;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(int purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }
}
