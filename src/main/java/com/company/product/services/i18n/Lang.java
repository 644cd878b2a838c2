/*
 * Loads the messages once at class load and formats them by key.
 */
package com.company.product.services.i18n;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Properties;

/** Texts of messages.properties, formatted with MessageFormat. */
public final class Lang {

    private static final Properties MESSAGES = new Properties();

    static {
        try (InputStream in = Lang.class.getResourceAsStream("/messages.properties")) {
            MESSAGES.load(in);
        } catch (IOException e) {
            // Thrown from a static initializer, this surfaces as ExceptionInInitializerError on
            // the first use of Lang.
            throw new IllegalStateException("messages.properties can not be read", e);
        }
    }

    private Lang() {
    }

    public static String get(String key, Object... args) {
        String text = MESSAGES.getProperty(key);
        // A missing key returns the key unformatted; for example, the text "Drive {0}" with "D1"
        // gives "Drive D1".
        return text == null ? key : MessageFormat.format(text, args);
    }
}
