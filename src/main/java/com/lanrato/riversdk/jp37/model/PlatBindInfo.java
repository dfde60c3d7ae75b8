/*
 * Fields are set once in the constructor and have no getters, so serialization reads them
 * directly.
 */
package com.lanrato.riversdk.jp37.model;

/**
 * One platform in the page's bind list, written by Gson: type (a BindInfo code), state, name.
 */
public class PlatBindInfo {

    private String type;

    private String state;

    private String name;

    public PlatBindInfo(String type, String state, String name) {
        this.type = type;
        this.state = state;
        this.name = name;
    }
}
