/*
 * Text helpers for messages: cartridge names with a localized fallback, and collections rendered
 * as bracketed, comma-separated lists.
 */
package com.company.product.utils;

import java.util.Collection;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

import com.company.product.services.i18n.Lang;
import com.company.product.services.tape.cartridge.core.model.TapeCartridge;

public final class CommonUtils {

    private CommonUtils() {
    }

    /** The cartridge's name, or the text for none where it has no name. */
    public static String getNoneOnEmptyName(TapeCartridge cartridge) {
        return cartridge == null || StringUtils.isBlank(cartridge.getName()) ? Lang.get("common.none") : cartridge.getName();
    }

    public static String toStringCollection(Collection<?> items) {
        // Items pass through String.valueOf, so a list of 1 and null prints as [1, null] and an
        // empty collection as []; a null collection throws.
        return items.stream().map(String::valueOf).collect(Collectors.joining(", ", "[", "]"));
    }
}
