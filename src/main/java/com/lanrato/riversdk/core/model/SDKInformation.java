/*
 * Singleton that holds the SDK settings: meta-data read once in init, an app id set through
 * setAppId or SdkConfig, the config map, and device facts (id, network, country) that are read
 * live on each call. init must run before the device getters, because they use the stored context.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.Locale;

/**
 * The SDK's settings: the config file, the application's meta-data, the app id and what the device tells.
 * SdkConfig answers from here.
 */
public class SDKInformation {

    public static final String TAG = "SDKInformation";

    private static volatile SDKInformation instance;

    private final SDKConfigDataMap mSdkConfigMap = new SDKConfigDataMap(8);
    /**
     * Starts empty, so getMetaDataBundle never returns null, even before init or when the app
     * declares no meta-data.
     */
    private DataBundle mMetaDataBundle = new DataBundle();
    private Context mContext;
    /**
     * Empty until setAppId is called.
     */
    private String mAppId = "";

    private SDKInformation() {
    }

    public static SDKInformation getInstance() {
        if (instance == null) {
            synchronized (SDKInformation.class) {
                if (instance == null) {
                    instance = new SDKInformation();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the application context and reads the application's meta-data.
     */
    public void init(Context context) {
        // The application context is kept rather than the caller's, so an Activity passed in is
        // not held.
        mContext = context.getApplicationContext();
        try {
            ApplicationInfo info = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                mMetaDataBundle = new DataBundle(info.metaData);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.e(TAG, "init meta-data failed: " + e);
        }
    }

    /**
     * Loaded from the config file on the first read (SDKConfigDataMap).
     */
    public SDKConfigDataMap getSdkConfigMap() {
        return mSdkConfigMap;
    }

    public DataBundle getMetaDataBundle() {
        return mMetaDataBundle;
    }

    public String getAppId() {
        return mAppId;
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    /**
     * The device's id; null when the device has none (the login code then makes one).
     */
    public String getGpid() {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getDeviceType() {
        return "android";
    }

    /**
     * "wifi", "mobile" or "none".
     */
    public String getNetType() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network, and the check reports that as "none".
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected type other than Wi-Fi, such as ethernet, is reported as "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public String getCountry() {
        // The country of the default locale, for example "US" for en_US.
        return Locale.getDefault().getCountry();
    }
}
