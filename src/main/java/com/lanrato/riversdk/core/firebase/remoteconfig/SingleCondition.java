/*
 * Gson-filled single-event rule whose four values stay strings, so repeat is compared as text such
 * as "0" or "1" and is null when absent.
 */
package com.lanrato.riversdk.core.firebase.remoteconfig;

/**
 * {"eventName":..,"condition":..,"reportName":..,"repeat":"0"|"1"}: the condition is a threshold
 * for the event's own parameter, or the name of an event that must have been reported.
 */
public class SingleCondition {
    private String eventName;
    private String repeat;
    private String condition;
    private String reportName;

    public String getEventName() {
        return eventName;
    }

    public String getRepeat() {
        return repeat;
    }

    public String getCondition() {
        return condition;
    }

    public String getReportName() {
        return reportName;
    }
}
