/*
 * Collects LockResults so an operation can release them together through LockService.unlock.
 */
package com.company.product.services.util.lock.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/** The locks granted to one operation. */
public class LockContainer {

    private final List<LockResult> locks = new ArrayList<>();

    public LockContainer(LockResult... locks) {
        this.locks.addAll(Arrays.asList(locks));
    }

    public static LockContainer mergeSuccessfulLocks(LockContainer... containers) {
        LockContainer merged = new LockContainer();
        // Null containers are skipped, duplicates are kept and the sources stay unchanged; merging
        // nothing gives an empty container, which LockUtils.assertLocked refuses.
        Arrays.stream(containers).filter(Objects::nonNull).forEach(c -> merged.locks.addAll(c.locks));
        return merged;
    }

    public List<LockResult> getLocks() {
        return locks;
    }
}
