/*
 * Event 257 is the alarm commonResponse raises when no cartridge is known; it carries the job,
 * device, action name and reason key, and the shorter constructor passes a null job.
 */
package com.company.product.services.tape.core.event;

import com.company.product.services.event.core.model.Event;
import com.company.product.services.i18n.keys.I18nKey;
import com.company.product.services.job.management.core.model.Job;
import com.company.product.services.tape.device.core.model.TapeDevice;

public class EventError257 extends Event {

    public EventError257(TapeDevice device, String action, I18nKey reason) {
        this(null, device, action, reason);
    }

    public EventError257(Job job, TapeDevice device, String action, I18nKey reason) {
        super(257, job, device, action, reason);
    }
}
