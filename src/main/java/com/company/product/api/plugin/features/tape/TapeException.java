package com.company.product.api.plugin.features.tape;

/** A tape plugin failure, with the reason the plugin gives. */
public class TapeException extends Exception {

    private TapeConstants.REASON reason;

    public TapeException() {
    }

    public TapeException(String message) {
        super(message);
    }

    public TapeConstants.REASON getReason() {
        return reason;
    }

    public TapeException setReason(TapeConstants.REASON reason) {
        this.reason = reason;
        return this;
    }
}
