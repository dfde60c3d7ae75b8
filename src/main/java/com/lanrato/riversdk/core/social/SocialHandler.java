/*
 * Base class for the platform handlers looked up through the router: each platform must supply
 * init, a name, link and image sharing, and activity-result handling. The optional features, such
 * as text sharing, friend lists, invites and gifts, fail by default with code -2 and a fixed
 * message, so a platform overrides only what it offers. These default failures are delivered on
 * the caller's thread before the method returns, so callers such as FacebookSocialCenter run their
 * failure path at once.
 */
package com.lanrato.riversdk.core.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.social.callback.ShareCallback;
import com.lanrato.riversdk.core.social.model.ShareContent;

/**
 * Base of the social handlers. Callers set a handler up with prepare; the calls a platform does
 * not offer answer onFailure(-2).
 */
public abstract class SocialHandler {
    public static final String TAG = "SocialHandler";
    /**
     * -2 marks a feature the platform does not offer, which callers can tell apart from the
     * platform's own error codes.
     */
    private static final int NOT_SUPPORTED = -2;

    public abstract void init(Context context);

    public abstract String getName();

    public abstract void share(Activity activity, PlatformInfo.PlatformConfig config, ShareContent content,
                               ShareCallback<Bundle> callback);

    public abstract void shareImage(Activity activity, PlatformInfo.PlatformConfig config, String imagePath,
                                    ShareCallback<Bundle> callback);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * prepare only forwards to init; it is the public entry point, while init is the part each
     * platform implements.
     */
    public void prepare(Context context) {
        init(context);
    }

    /**
     * This is true unless a platform overrides it, so a handler whose platform is absent still
     * reports itself as available.
     */
    public boolean isAvailable() {
        return true;
    }

    public void shareText(Activity activity, PlatformInfo.PlatformConfig config, String text, String imagePath,
                          ShareCallback<Bundle> callback) {
        // The callback is called straight away and without a null check, so a null callback throws
        // here.
        callback.onFailure(NOT_SUPPORTED, "NOT SUPPORT SHARE_TEXT");
    }

    public void getInGameFriendsInfo(Context context, PlatformInfo.PlatformConfig config, ShareCallback<Bundle[]> callback) {
        callback.onFailure(NOT_SUPPORTED, "NOT SUPPORT FRIENDS");
    }

    public void getInvitableFriendsInfo(Context context, PlatformInfo.PlatformConfig config, ShareCallback<Bundle[]> callback) {
        callback.onFailure(NOT_SUPPORTED, "NOT SUPPORT FRIENDS");
    }

    public void inviteFriends(Activity activity, PlatformInfo.PlatformConfig config, String appRequestImgUrl, String title,
                              String[] inviteIds, ShareCallback<Bundle> callback) {
        callback.onFailure(NOT_SUPPORTED, "NOT SUPPORT INVITE");
    }

    public void sendGift(Activity activity, PlatformInfo.PlatformConfig config, String appRequestImgUrl, String filters,
                         String data, String[] inviteIds, ShareCallback<Bundle> callback) {
        callback.onFailure(NOT_SUPPORTED, "NOT SUPPORT GIFT");
    }
}
