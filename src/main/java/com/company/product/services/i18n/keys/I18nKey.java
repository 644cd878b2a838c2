package com.company.product.services.i18n.keys;

import com.company.product.services.i18n.Lang;

/** A message key with its arguments; toString gives the text. */
public class I18nKey {

    private final String key;
    private final Object[] args;

    public I18nKey(String key, Object... args) {
        this.key = key;
        this.args = args;
    }

    @Override
    public String toString() {
        return Lang.get(key, args);
    }
}
