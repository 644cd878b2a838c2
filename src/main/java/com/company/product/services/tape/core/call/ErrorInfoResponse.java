package com.company.product.services.tape.core.call;

import com.company.product.services.event.core.interfaces.BasicEvent;

/** The alarm to raise (may be null), the alert text and the reason text of a failure. */
public class ErrorInfoResponse {

    private final BasicEvent alarm;
    private final String alert;
    private final String reasonText;

    public ErrorInfoResponse(BasicEvent alarm, String alert, String reasonText) {
        this.alarm = alarm;
        this.alert = alert;
        this.reasonText = reasonText;
    }

    public BasicEvent getAlarm() {
        return alarm;
    }

    public String getAlert() {
        return alert;
    }

    public String getReasonText() {
        return reasonText;
    }

    /** What the alarm says, or the alert where no alarm is raised. */
    public String getAlarmDescription() {
        return alarm != null ? alarm.getDescription() : alert;
    }

    @Override
    public String toString() {
        return "alarm: " + alarm + " | alert: " + alert + " | reason: " + reasonText;
    }
}
