/*
 * Copies each Bundle key into a String map of form fields.
 */
package com.lanrato.riversdk.core.model;

import android.os.Bundle;

import java.util.HashMap;

/**
 * The form fields of a request, taken from a Bundle of String extras.
 */
public class RequestEntity extends HashMap<String, String> {

    private static final long serialVersionUID = 1L;

    public RequestEntity(Bundle bundle) {
        for (String key : bundle.keySet()) {
            // Bundle.getString gives null for a value that is not a String, so such keys map to
            // null.
            put(key, bundle.getString(key));
        }
    }
}
