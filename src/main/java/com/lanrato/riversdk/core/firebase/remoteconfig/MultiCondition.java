/*
 * Gson-filled multi-event rule; conditions is null, not an empty list, when its key is absent.
 */
package com.lanrato.riversdk.core.firebase.remoteconfig;

import java.util.List;

/**
 * {"conditions":[event names],"reportName":..}: reported once every listed event was reported.
 */
public class MultiCondition {
    private List<String> conditions;
    private String reportName;

    public List<String> getConditions() {
        return conditions;
    }

    public String getReportName() {
        return reportName;
    }
}
