/*
 * Argument checks: an id is valid only when set and above zero, and a null value throws
 * IllegalArgumentException with a localized message.
 */
package com.company.product.utils;

import com.company.product.services.i18n.Lang;

public final class ValidationUtils {

    private ValidationUtils() {
    }

    public static boolean isValidId(Long id) {
        return id != null && id > 0;
    }

    public static void assertNotNull(Object value, String key) {
        if (value == null) {
            throw new IllegalArgumentException(Lang.get(key));
        }
    }
}
