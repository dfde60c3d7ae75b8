/*
 * Share handler, registered under the "/twitter/social" route, that forwards share requests to the
 * TwitterManager instance. Each share method logs its inputs and returns silently if a required
 * argument is null. It then reapplies the key, secret and callback URL from the config and calls
 * the matching manager method. An anonymous TwitterCallback relays onSuccess, onFailed and
 * onCancel to the caller's ShareCallback. prepare initializes the manager with a context, and
 * onActivityResult passes activity results to it.
 */
package com.lanrato.riversdk.functions.twitter.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.social.SocialHandler;
import com.lanrato.riversdk.core.social.callback.ShareCallback;
import com.lanrato.riversdk.core.social.model.ShareContent;
import com.lanrato.riversdk.functions.twitter.TwitterManager;
import com.lanrato.riversdk.functions.twitter.callback.TwitterCallback;
import com.lanrato.riversdk.router.annotation.RiverRoute;

@RiverRoute(path = "/twitter/social")
public class TwitterSocialHandler extends SocialHandler {

    public static final String TAG = "TwitterSocialHandler";

    private TwitterManager twitterManager;

    public TwitterSocialHandler() {
        this.twitterManager = TwitterManager.getInstance();
    }

    /**
     * The cast requires a TwitterPlatformConfig, otherwise ClassCastException is thrown. Every
     * caller checks the config for null before this point.
     */
    private void configure(Context context, PlatformInfo.PlatformConfig config) {
        PlatformInfo.TwitterPlatformConfig twitterConfig = (PlatformInfo.TwitterPlatformConfig) config;
        twitterManager.configure(context, twitterConfig.getAppKey(), twitterConfig.getAppSecret(), twitterConfig.callbackUrl);
    }

    @Override
    public void prepare(Context context) {
        // prepare is the only place here that calls the manager's init; the share methods only
        // reconfigure it.
        twitterManager.init(context);
    }

    @Override
    public void share(Activity activity, PlatformInfo.PlatformConfig config, ShareContent content, ShareCallback<Bundle> callback) {
        LogHelper.i(TAG, "share config = " + StringUtils.describe(config));
        LogHelper.i(TAG, "share content = " + StringUtils.describe(content));

        // A null config, content or callback ends the call without any callback being invoked.
        if (config == null || content == null || callback == null) {
            return;
        }

        // The application context goes to configuration, while the activity itself goes to the
        // share call.
        configure(activity.getApplicationContext(), config);
        // Only the content's text and image path reach the manager, and error codes and messages
        // come back unchanged.
        twitterManager.share(activity, content.text, content.imagePath, new TwitterCallback<Bundle>() {
            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onFailed(int errorCode, String errMsg) {
                callback.onFailure(errorCode, errMsg);
            }

            @Override
            public void onSuccess(Bundle data) {
                callback.onSuccess(data);
            }
        });
    }

    @Override
    public void shareImage(Activity activity, PlatformInfo.PlatformConfig config, String imagePath, ShareCallback<Bundle> callback) {
        LogHelper.i(TAG, "share config = " + StringUtils.describe(config));
        LogHelper.i(TAG, "share imgPath = " + StringUtils.describe(imagePath));

        // An image path is required here, unlike in shareText.
        if (config == null || imagePath == null || callback == null) {
            return;
        }

        // Configuration is reapplied per call, so a share made with a different config uses that
        // config's keys.
        configure(activity.getApplicationContext(), config);
        twitterManager.shareImage(activity, imagePath, new TwitterCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFailed(int errorCode, String errMsg) {
                callback.onFailure(errorCode, errMsg);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }

    @Override
    public void shareText(Activity activity, PlatformInfo.PlatformConfig config, String text, String imagePath, ShareCallback<Bundle> callback) {
        LogHelper.i(TAG, "share config = " + StringUtils.describe(config));
        LogHelper.i(TAG, "share text = " + text);
        LogHelper.i(TAG, "share imgPath = " + StringUtils.describe(imagePath));

        // Config, text and callback are required here; a null imagePath shares the text alone.
        if (config == null || text == null || callback == null) {
            return;
        }

        configure(activity.getApplicationContext(), config);
        // The image path may be null here and is passed through as given.
        twitterManager.shareText(activity, text, imagePath, new TwitterCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFailed(int errorCode, String errMsg) {
                callback.onFailure(errorCode, errMsg);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (twitterManager != null) {
            // Results are forwarded only when the manager was obtained.
            twitterManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void init(Context context) {

    }

    @Override
    public String getName() {
        return null;
    }
}
