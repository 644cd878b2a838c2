/*
 * Base for operations that manage transporter hosts: subclasses get the repository, alerter, lock
 * and transporter services injected, plus helpers to name a lock owner and lock one host
 * exclusively. The lock key is a fixed type prefix followed by the host's id, so two operations on
 * the same stored host collide while different hosts don't.
 */
package com.company.product.services.transporter.core.operation;

import org.springframework.beans.factory.annotation.Autowired;

import com.company.product.services.core.dao.GenericRepository;
import com.company.product.services.event.Alerter;
import com.company.product.services.transporter.core.TransporterService;
import com.company.product.services.transporter.transporterHost.TransporterHostService;
import com.company.product.services.transporter.transporterHost.model.TransporterHost;
import com.company.product.services.util.lock.LockService;
import com.company.product.services.util.lock.LockingConstants;
import com.company.product.services.util.lock.model.LockOwner;
import com.company.product.services.util.lock.model.LockResult;

public abstract class AbstractManageTransporterOperation {

    @Autowired
    protected GenericRepository gr;
    @Autowired
    protected Alerter alerter;
    @Autowired
    protected LockService lockService;
    @Autowired
    protected TransporterService transporterService;
    @Autowired
    protected TransporterHostService transporterHostService;

    protected static LockOwner toLockOwner(String name) {
        return new LockOwner(name);
    }

    /** No limit on the number of transporters is set in this library. */
    protected void assertCanAdd() {
    }

    protected LockResult lockObjectOnlyExclusively(TransporterHost th, LockOwner owner, LockingConstants.LOCK_REASON reason) {
        // A held key makes lockExclusive throw LockServiceException, so no result comes back; with
        // a null id the key would end in null.
        return lockService.lockExclusive("TransporterHost:" + th.getId(), owner, reason);
    }

    /** A host that was never stored has nothing to lock. */
    protected boolean shouldSkipEditLock(TransporterHost th) {
        return th.getId() == null;
    }
}
