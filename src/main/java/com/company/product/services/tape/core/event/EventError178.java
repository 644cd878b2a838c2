/*
 * Event 178 for a device action, passing the job, the device and the action name to Event in that
 * order.
 */
package com.company.product.services.tape.core.event;

import com.company.product.services.event.core.model.Event;
import com.company.product.services.job.management.core.model.Job;
import com.company.product.services.tape.device.core.model.TapeDevice;

public class EventError178 extends Event {

    public EventError178(Job job, TapeDevice device, String action) {
        super(178, job, device, action);
    }
}
