/*
 * Gson-filled holder for the condition-event rules; fields are set by reflection from matching
 * JSON keys, and any key missing from the JSON leaves its getter returning null.
 */
package com.lanrato.riversdk.core.firebase.remoteconfig;

import java.util.List;

/**
 * The condition-event rules: {"isWork":"1","dollarEvent":{...},"singleConditions":[...],"multiConditions":[...]}.
 */
public class ConditionEvent {
    /**
     * The flag is kept as text, such as "1", not as a boolean.
     */
    private String isWork;
    private DollarEvent dollarEvent;
    private List<SingleCondition> singleConditions;
    private List<MultiCondition> multiConditions;

    public String getIsWork() {
        return isWork;
    }

    public DollarEvent getDollarEvent() {
        return dollarEvent;
    }

    public List<SingleCondition> getSingleConditions() {
        return singleConditions;
    }

    public List<MultiCondition> getMultiConditions() {
        return multiConditions;
    }
}
