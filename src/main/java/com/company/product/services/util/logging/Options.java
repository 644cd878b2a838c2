/*
 * Builds the prefix once at creation; toString returns it unchanged for every log line.
 */
package com.company.product.services.util.logging;

import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Collectors;

import com.company.product.services.core.model.Identifiable;

/** The objects a log line is about, written before the line. */
public class Options {

    private final String prefix;

    private Options(String prefix) {
        this.prefix = prefix;
    }

    /**
     * Each non-null object becomes [SimpleName id] in argument order, so a TransporterHost with id
     * 7 gives [TransporterHost 7]; no objects give an empty prefix.
     */
    public static Options prefixedBy(Identifiable... objects) {
        return new Options(Arrays.stream(objects).filter(Objects::nonNull)
                .map(o -> "[" + o.getClass().getSimpleName() + " " + o.getId() + "]").collect(Collectors.joining()));
    }

    @Override
    public String toString() {
        return prefix;
    }
}
