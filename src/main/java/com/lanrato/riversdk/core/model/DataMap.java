/*
 * HashMap of settings with a helper that reads any value as text.
 */
package com.lanrato.riversdk.core.model;

import java.io.Serializable;
import java.util.HashMap;

public class DataMap extends HashMap<String, Object> implements Serializable {

    private static final long serialVersionUID = 1L;

    public DataMap(int capacity) {
        super(capacity);
    }

    public String getStringData(String key) {
        Object value = get(key);
        // Null for a missing key; other values come back through toString(), so 3 gives "3".
        return value == null ? null : value.toString();
    }
}
