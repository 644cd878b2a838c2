/*
 * Resolves message keys through Lang and logs the texts at info or error level through one SLF4J
 * logger; the variants that take Options prefix the text with that object's string form.
 */
package com.company.product.services.event;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import com.company.product.services.event.core.interfaces.BasicEvent;
import com.company.product.services.i18n.Lang;
import com.company.product.services.util.logging.Options;

/** Writes the services' messages and events to the log. */
@Component
public class Alerter {

    private static final Logger LOG = LoggerFactory.getLogger(Alerter.class);

    /**
     * An unknown key is logged as the key itself, since Lang.get returns it.
     */
    public void l7info(String key, Object... args) {
        LOG.info(Lang.get(key, args));
    }

    public void l7info(Options options, String key, Object... args) {
        LOG.info(options + " " + Lang.get(key, args));
    }

    public void l7error(Options options, String key, Object... args) {
        LOG.error(options + " " + Lang.get(key, args));
    }

    public void l7error(String key, Object... args) {
        LOG.error(Lang.get(key, args));
    }

    /**
     * Logs the throwable's string as the message, together with its stack trace.
     */
    public void error(Throwable t) {
        LOG.error(t.toString(), t);
    }

    /**
     * Logs for example "[TAPE] SomeEvent: text", taken from the event's toString.
     */
    public void eventInfo(EventConstants.SOURCE source, BasicEvent event) {
        LOG.info("[" + source + "] " + event);
    }
}
