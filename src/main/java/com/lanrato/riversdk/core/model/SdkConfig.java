/*
 * Stateless facade over the app id in SDKInformation: both calls go to that singleton, so a value
 * set through either class is read back by both.
 */
package com.lanrato.riversdk.core.model;

/**
 * The SDK's settings under another name: answers from SDKInformation.
 */
public class SdkConfig {

    private static volatile SdkConfig instance;

    private SdkConfig() {
    }

    /**
     * Created lazily with double-checked locking; volatile makes the published instance visible
     * across threads.
     */
    public static SdkConfig getInstance() {
        if (instance == null) {
            synchronized (SdkConfig.class) {
                if (instance == null) {
                    instance = new SdkConfig();
                }
            }
        }
        return instance;
    }

    public String getAppId() {
        return SDKInformation.getInstance().getAppId();
    }

    public void setAppId(String appId) {
        SDKInformation.getInstance().setAppId(appId);
    }
}
