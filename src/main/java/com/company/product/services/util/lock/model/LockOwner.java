package com.company.product.services.util.lock.model;

/** Who holds a lock: a name shown to the user. */
public class LockOwner {

    private final String name;

    public LockOwner(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
