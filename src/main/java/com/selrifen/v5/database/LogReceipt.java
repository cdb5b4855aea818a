/*
 * An immutable row of the log_receipt table: receipt, state, target, signature and time, all held
 * as text just as LogReceiptHelper stores them.
 */
package com.selrifen.v5.database;

/**
 * A purchase receipt whose confirmation failed, kept to be sent again.
 */
public class LogReceipt {
    private final String receipt;
    private final String state;
    private final String target;
    private final String signature;
    private final String time;

    /**
     * The parameter order matches NetworkOperator.logReceiptConfirm, so a stored receipt maps
     * across field by field.
     */
    public LogReceipt(String receipt, String state, String target, String signature, String time) {
        this.receipt = receipt;
        this.state = state;
        this.target = target;
        this.signature = signature;
        this.time = time;
    }

    public String getReceipt() {
        return receipt;
    }

    public String getState() {
        return state;
    }

    public String getTarget() {
        return target;
    }

    public String getSignature() {
        return signature;
    }

    public String getTime() {
        return time;
    }
}
