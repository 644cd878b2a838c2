/*
 * Login data of a given type with a username and password, set through chaining setters.
 */
package com.company.product.services.credential.core.model;

import com.company.product.constants.CommonConstants;

public class Credential {

    private CommonConstants.CREDENTIAL_TYPE type;
    private String username;
    private String password;

    /**
     * Each setter returns this, so a credential can be built in one expression.
     */
    public Credential setType(CommonConstants.CREDENTIAL_TYPE type) {
        this.type = type;
        return this;
    }

    public Credential setUsername(String username) {
        this.username = username;
        return this;
    }

    public Credential setPassword(String password) {
        this.password = password;
        return this;
    }
}
