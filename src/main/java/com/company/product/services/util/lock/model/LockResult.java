package com.company.product.services.util.lock.model;

/** A granted lock, given back to unlock it. */
public class LockResult {

    private final String key;

    public LockResult(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /** The type part of the locked item's inventory id. */
    public String getType() {
        return key.substring(0, key.lastIndexOf(':'));
    }

    public Long getId() {
        return Long.valueOf(key.substring(key.lastIndexOf(':') + 1));
    }

    @Override
    public String toString() {
        return key;
    }
}
