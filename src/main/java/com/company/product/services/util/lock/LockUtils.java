/*
 * Static lock checks; assertLocked throws LockServiceException with a localized message when a
 * container is null or holds no granted lock.
 */
package com.company.product.services.util.lock;

import com.company.product.services.i18n.Lang;
import com.company.product.services.util.lock.model.LockContainer;

public final class LockUtils {

    private LockUtils() {
    }

    /** Refuses a container that holds no granted lock. */
    public static void assertLocked(LockContainer locks) {
        if (locks == null || locks.getLocks().isEmpty()) {
            throw new LockServiceException(Lang.get("services.lock.not.granted"));
        }
    }
}
