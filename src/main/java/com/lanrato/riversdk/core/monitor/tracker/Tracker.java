/*
 * Base for each analytics library: holds a display name and the config key that enables it,
 * resolves that key's value, and leaves library start-up and the matching IRiverDataAnalytics to
 * subclasses.
 */
package com.lanrato.riversdk.core.monitor.tracker;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.monitor.analytics.IRiverDataAnalytics;

/**
 * An analytics SDK the monitor starts. It is enabled when its key has a value in the SDK config
 * file or, failing that, in the application's meta-data.
 */
public abstract class Tracker {
    public static final String TAG = "Tracker";

    private final String mName;
    private final String mKey;

    protected Tracker(String name, String key) {
        mName = name;
        mKey = key;
    }

    public String getName() {
        return mName;
    }

    public boolean isEnable() {
        return !TextUtils.isEmpty(getKeyValue());
    }

    /**
     * The SDK config map wins; meta-data is read only when the config value is null or empty, so
     * config "" with meta-data "abc" gives "abc", and both empty makes isEnable false.
     */
    protected String getKeyValue() {
        String value = SDKInformation.getInstance().getSdkConfigMap().getStringData(mKey);
        if (TextUtils.isEmpty(value)) {
            value = SDKInformation.getInstance().getMetaDataBundle().getStringData(mKey);
        }
        return value;
    }

    public abstract void init(Context context);

    public abstract IRiverDataAnalytics provideDefaultAnalytics();
}
