/*
 * Holds static helpers for the SDK. Its one method gathers ad identifiers into a map and sends
 * them to the data monitor as a single event.
 */
package com.lanrato.riversdk.core.util;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.ad.ADPlugin;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.HashMap;
import java.util.Map;

public class SDKUtil {
    public static final String TAG = "SDKUtil";

    /**
     * Uploads the device's ad parameters (gpid and the apps the ad plugin knows) as a monitor event.
     */
    public static void uploadADParams(Activity activity, String type) {
        LogHelper.i(TAG, "uploadADParams type=" + type);
        Map<String, Object> params = new HashMap<String, Object>();
        // type is passed through unchanged, so each caller labels its own upload under the one
        // event name.
        params.put("type", type);
        params.put("gpid", SDKInformation.getInstance().getGpid());
        params.put("apps", ADPlugin.getInstance().getApps());
        // The monitor receives the event "upload_ad_params" with the keys type, gpid and apps,
        // each holding the value exactly as it was returned.
        RiverDataMonitor.getInstance().trackEvent("upload_ad_params", params);
    }
}
