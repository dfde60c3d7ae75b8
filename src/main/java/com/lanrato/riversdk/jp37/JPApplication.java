/*
 * After the base application setup, initializes Twitter with the consumer key and secret read from
 * string resources by name. The debug flag is taken from the "RiverSDK.DebugMode" manifest
 * meta-data.
 */
package com.lanrato.riversdk.jp37;

import android.content.Context;

import com.lanrato.riversdk.common.utils.ManifestUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.api.BaseApplication;
import com.lanrato.riversdk.functions.twitter.TwitterApplicationProxy;

public class JPApplication extends BaseApplication {

    public static final String TAG = "JPApplication";

    @Override
    public void onCreate(Context context) {
        // The base setup runs first, so Twitter is initialized after it.
        super.onCreate(context);
        initTwitter(context);
    }

    private void initTwitter(Context context) {
        String consumer_key =
                context.getString(ResourceUtils.getStringId(context, "com.twitter.sdk.android.CONSUMER_KEY"));
        String consumer_secret =
                context.getString(ResourceUtils.getStringId(context, "com.twitter.sdk.android.CONSUMER_SECRET"));

        Object debugMode = ManifestUtil.getMetaData(context, "RiverSDK.DebugMode");

        boolean isDebug = false;
        // Missing meta-data leaves debugging off. A present value is cast to Boolean, so it must
        // be declared as a boolean.
        if (debugMode != null) {
            isDebug = (Boolean) debugMode;
        }

        TwitterApplicationProxy.init(context, consumer_key, consumer_secret, isDebug);
    }
}
