/*
 * Plain holder with setters only. Its field names become the JSON keys, and data is serialized as
 * whatever object was set.
 */
package com.lanrato.riversdk.jp37.model;

/**
 * Reply to the page, written by Gson: {"result": ..., "msg": ..., "data": ...}.
 */
public class JSParams {

    private String result;

    private String msg;

    private Object data;

    public void setResult(String result) {
        this.result = result;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
