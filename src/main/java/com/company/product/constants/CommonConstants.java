/*
 * Shared constants; CREDENTIAL_TYPE tells whether a credential is a password or a key.
 */
package com.company.product.constants;

public interface CommonConstants {

    enum CREDENTIAL_TYPE { PASSWORD, KEY }
}
