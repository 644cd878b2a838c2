/*
 * Polled by running work to learn whether it was asked to stop.
 */
package com.company.product.services.core.progress;

public interface StopListener {

    boolean isStopped();
}
