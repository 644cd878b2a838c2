/*
 * Pairs an operation's title, which toString shows in duplicate messages, with the
 * ProgressListener that OperationService asks to stop.
 */
package com.company.product.services.util.operation.model;

import com.company.product.services.core.progress.ProgressListener;

/** A running operation, with its title and progress. */
public class Operation {

    private final String title;
    private final ProgressListener progressListener;

    public Operation(String title, ProgressListener progressListener) {
        this.title = title;
        this.progressListener = progressListener;
    }

    /**
     * Returns the listener passed in at creation; the field is final.
     */
    public ProgressListener getProgressListener() {
        return progressListener;
    }

    @Override
    public String toString() {
        return title;
    }
}
