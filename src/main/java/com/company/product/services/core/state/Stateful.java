/*
 * Holds the three health states that a stateful object can report.
 */
package com.company.product.services.core.state;

public interface Stateful {

    enum STATE { OK, WARNING, ERROR }
}
