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
}
