/*
 * A callback whose result type is chosen by the caller at each use.
 */
package com.company.product.services.core.closure;

public interface ExecuteAndReturnClosure {

    <T> T execute();
}
