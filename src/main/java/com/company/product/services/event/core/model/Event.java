/*
 * Builds each event's description from its code at construction.
 */
package com.company.product.services.event.core.model;

import java.util.Arrays;

import com.company.product.services.event.core.interfaces.BasicEvent;
import com.company.product.services.i18n.Lang;

/** An event with its code and the text of message key services.event.CODE over its arguments. */
public abstract class Event implements BasicEvent {

    private final int code;
    private final String description;

    /**
     * The text is built once here; a null argument appears as "-", so code 12 with args (null, 3)
     * formats key services.event.12 over "-" and "3".
     */
    protected Event(int code, Object... args) {
        this.code = code;
        this.description = Lang.get("services.event." + code,
                Arrays.stream(args).map(arg -> arg == null ? "-" : arg.toString()).toArray());
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // Prefixes the description with the subclass's simple name.
        return getClass().getSimpleName() + ": " + description;
    }
}
