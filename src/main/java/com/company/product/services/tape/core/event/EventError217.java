/*
 * Event 217 for a device action on one indexed component, also passing the index and the reason
 * type as strings, in that order.
 */
package com.company.product.services.tape.core.event;

import com.company.product.services.event.core.model.Event;
import com.company.product.services.job.management.core.model.Job;
import com.company.product.services.tape.device.core.model.TapeDevice;

public class EventError217 extends Event {

    public EventError217(Job job, TapeDevice device, String action, String component, String index, String reasonType) {
        super(217, job, device, action, component, index, reasonType);
    }
}
