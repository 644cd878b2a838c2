/*
 * Grants each key to one owner at a time from a concurrent map held only in this bean's memory;
 * lockExclusive hands back a LockResult that the unlock methods later remove by key.
 */
package com.company.product.services.util.lock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Service;

import com.company.product.services.util.lock.model.LockContainer;
import com.company.product.services.util.lock.model.LockOwner;
import com.company.product.services.util.lock.model.LockResult;

/** In-memory exclusive locks by key; a second lock on a held key is refused. */
@Service
public class LockService {

    private final Map<String, LockOwner> locks = new ConcurrentHashMap<>();

    public LockResult lockExclusive(String key, LockOwner owner, LockingConstants.LOCK_REASON reason) {
        // putIfAbsent checks and inserts in one atomic step, so of two threads racing for a key
        // exactly one wins.
        LockOwner holder = locks.putIfAbsent(key, owner);
        if (holder != null) {
            throw new LockServiceException(key + " is locked by " + holder + ", refused for " + reason);
        }
        return new LockResult(key);
    }

    public void unlock(LockResult lock) {
        if (lock != null) {
            // Removes by key without comparing owners.
            locks.remove(lock.getKey());
        }
    }

    public void unlock(LockContainer locks) {
        if (locks != null) {
            locks.getLocks().forEach(this::unlock);
        }
    }
}
