/*
 * Gson-filled dollar-event rule whose values stay strings, so readers parse base themselves and
 * get null when it is absent.
 */
package com.lanrato.riversdk.core.firebase.remoteconfig;

/**
 * {"isWork":"1","base":"1"}: one one_dollar event for each base dollars spent.
 */
public class DollarEvent {
    private String isWork;
    private String base;

    public String getIsWork() {
        return isWork;
    }

    public String getBase() {
        return base;
    }
}
