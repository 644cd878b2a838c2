package com.company.product.services.authentication.model;

/** The account of a signed-in user. */
public class AccountInfo {

    private final String name;

    public AccountInfo(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
