/*
 * Base of the tape job events, with actions and outcomes as enums; the title is the description
 * built by Event.
 */
package com.company.product.services.event.core.model;

public abstract class AbstractTapeJobEvent extends Event {

    public enum ACTION { SCAN, ERASE }

    public enum TYPE { STARTED, SUCCEEDED, FAILED, STOPPED }

    protected AbstractTapeJobEvent(int code, Object... args) {
        super(code, args);
    }

    public String getTitle() {
        return getDescription();
    }
}
