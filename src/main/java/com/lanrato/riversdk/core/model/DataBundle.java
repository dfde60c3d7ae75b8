/*
 * Wraps a private Bundle with typed get and put calls, and copies any Bundle it is built from.
 */
package com.lanrato.riversdk.core.model;

import android.os.Bundle;

/**
 * Typed key/value holder over a Bundle.
 */
public class DataBundle {

    private final Bundle mBundle;

    public DataBundle() {
        mBundle = new Bundle();
    }

    public DataBundle(Bundle bundle) {
        // A shallow copy, so later puts on the caller's bundle do not show up here.
        mBundle = new Bundle(bundle);
    }

    public String getStringData(String key) {
        return mBundle.getString(key);
    }

    public int getIntData(String key) {
        // Returns 0 when the key is absent or holds another type.
        return mBundle.getInt(key);
    }

    public boolean getBoolData(String key, boolean defaultValue) {
        return mBundle.getBoolean(key, defaultValue);
    }

    public void putStringData(String key, String value) {
        mBundle.putString(key, value);
    }

    public void putIntData(String key, int value) {
        mBundle.putInt(key, value);
    }
}
