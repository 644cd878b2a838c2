/*
 * Event 228 is the alarm commonResponse raises when a cartridge is known; it passes the job,
 * device, cartridge, action name and reason key to Event.
 */
package com.company.product.services.tape.core.event;

import com.company.product.services.event.core.model.Event;
import com.company.product.services.i18n.keys.I18nKey;
import com.company.product.services.job.management.core.model.Job;
import com.company.product.services.tape.cartridge.core.model.TapeCartridge;
import com.company.product.services.tape.device.core.model.TapeDevice;

public class EventError228 extends Event {

    public EventError228(Job job, TapeDevice device, TapeCartridge cartridge, String action, I18nKey reason) {
        super(228, job, device, cartridge, action, reason);
    }
}
