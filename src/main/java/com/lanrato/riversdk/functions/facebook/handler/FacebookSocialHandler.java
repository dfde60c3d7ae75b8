/*
 * Implements sharing and friend functions for the "/facebook/social" route by delegating each
 * request to a FacebookSdkWrapper built in the constructor. Each public operation logs its inputs
 * and returns silently when the callback is null; share also returns when the content is null.
 * Otherwise the wrapper's ResultCallback is adapted to the caller's ShareCallback. Cancel and
 * failure pass straight through, and success passes the result on. For link and open graph shares,
 * the String post id is wrapped in a Bundle under "postId". onActivityResult hands activity
 * results to the wrapper, and init does no setup.
 */
package com.lanrato.riversdk.functions.facebook.handler;

import river.plugin.facebook.sdk.api.FacebookSdkWrapper;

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
import com.lanrato.riversdk.router.annotation.RiverRoute;

import java.util.Arrays;

/**
 * @desc facebook分享实现类
 */

@RiverRoute(path = "/facebook/social")
public class FacebookSocialHandler extends SocialHandler {

    private static final String TAG = "FacebookSocialHandler";
    private FacebookSdkWrapper facebookSdk;
    /**
     * These are values of ShareContent.type. Only TYPE_OPEN_GRAPH is checked, and any other value,
     * TYPE_LINK included, goes to a link share.
     */
    public static final int TYPE_LINK = 1;
    public static final int TYPE_OPEN_GRAPH = 2;

    @Override
    public String getName() {
        return "FacebookSocial";
    }

    public FacebookSocialHandler() {
        facebookSdk = new FacebookSdkWrapper();
    }

    @Override
    public void init(Context context) {

    }

    @Override
    public boolean isAvailable() {
        // Reports true regardless of device state or configuration.
        return true;
    }

    @Override
    public void share(Activity activity, PlatformInfo.PlatformConfig config, ShareContent data, final ShareCallback<Bundle> callback) {
        LogHelper.i(TAG, "share config = " + StringUtils.toJsonString(config));
        LogHelper.i(TAG, "share content = " + StringUtils.toJsonString(data));

        // A null callback or null content drops the request with no result reported.
        if (facebookSdk != null && callback != null && data != null) {

            // Example: type 2 shares an open graph item, while 1, 0 or any other value shares a
            // link.
            switch (data.type) {
                case TYPE_OPEN_GRAPH:
                    shareOpenGraph(activity, data, callback);
                    break;
                default:
                    shareLink(activity, data, callback);
                    break;
            }
        }
    }

    @Override
    public void shareImage(Activity activity, PlatformInfo.PlatformConfig config, String imgPath, final ShareCallback<Bundle> callback) {
        LogHelper.i(TAG, "share config = " + StringUtils.toJsonString(config));
        LogHelper.i(TAG, "share imgPath = " + imgPath);

        // imgPath is passed on as given, and a null callback skips the share entirely.
        if (facebookSdk != null && callback != null) {
            facebookSdk.shareImage(activity, imgPath, new FacebookSdkWrapper.ResultCallback<Bundle>() {

                @Override
                public void onCancel() {
                    callback.onCancel();
                }

                @Override
                public void onFailed(int code, String msg) {
                    callback.onFailure(code, msg);
                }

                @Override
                public void onSuccess(Bundle result) {
                    callback.onSuccess(result);
                }
            });
        }
    }

    /**
     * 分享开放图
     */
    private void shareOpenGraph(Activity activity, ShareContent data, final ShareCallback<Bundle> callback) {
        // Only data.contentUrl is used here; title, description and imageUrl are not passed.
        facebookSdk.shareOpenGraph(activity, data.contentUrl, new FacebookSdkWrapper.ResultCallback<String>() {
            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onFailed(int code, String msg) {
                callback.onFailure(code, msg);
            }

            @Override
            public void onSuccess(String postId) {
                Bundle bundle = new Bundle();
                // Wrapping the post id gives callers the same "postId" key in the Bundle for both
                // share kinds.
                bundle.putString("postId", postId);
                callback.onSuccess(bundle);
            }
        });
    }

    /**
     * 分享链接
     */
    private void shareLink(Activity activity, ShareContent data, final ShareCallback<Bundle> callback) {
        // Title, description, image url and content url are passed to the wrapper in this order.
        facebookSdk.shareLink(activity, data.title, data.description, data.imageUrl, data.contentUrl, new FacebookSdkWrapper.ResultCallback<String>() {
            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onFailed(int code, String msg) {
                callback.onFailure(code, msg);
            }

            @Override
            public void onSuccess(String result) {
                Bundle bundle = new Bundle();
                bundle.putString("postId", result);
                callback.onSuccess(bundle);
            }
        });
    }

    @Override
    public void getInGameFriendsInfo(Context context, PlatformInfo.PlatformConfig config, final ShareCallback<Bundle[]> callback) {
        LogHelper.i(TAG, "getInGameFriendsInfo");

        if (facebookSdk != null && callback != null) {
            // The context and config arguments are not used; the wrapper call takes only the
            // callback.
            facebookSdk.getInGameFriends(new FacebookSdkWrapper.ResultCallback<Bundle[]>() {
                @Override
                public void onCancel() {
                    callback.onCancel();
                }

                @Override
                public void onFailed(int code, String msg) {
                    callback.onFailure(code, msg);
                }

                @Override
                public void onSuccess(Bundle[] result) {
                    callback.onSuccess(result);
                }
            });
        }
    }

    @Override
    public void getInvitableFriendsInfo(Context context, PlatformInfo.PlatformConfig config, final ShareCallback<Bundle[]> callback) {
        LogHelper.i(TAG, "getInvitableFriendsInfo");

        if (facebookSdk != null && callback != null) {
            // As with in-game friends, context and config are unused and the result array is
            // passed on unchanged.
            facebookSdk.getInvitableFriends(new FacebookSdkWrapper.ResultCallback<Bundle[]>() {
                @Override
                public void onCancel() {
                    callback.onCancel();
                }

                @Override
                public void onFailed(int code, String msg) {
                    callback.onFailure(code, msg);
                }

                @Override
                public void onSuccess(Bundle[] result) {
                    callback.onSuccess(result);
                }
            });
        }
    }

    @Override
    public void inviteFriends(Activity activity, PlatformInfo.PlatformConfig config, String appRequestImgUrl, String title,
                  String[] inviteIds, final ShareCallback<Bundle> callback) {
        LogHelper.i(TAG, "inviteFriends message = " + appRequestImgUrl + " title = " + title);
        LogHelper.i(TAG, "inviteFriends friendsInviteToken = " + Arrays.toString(inviteIds));


        if (facebookSdk != null && callback != null) {
            // appRequestImgUrl, title and the id array go to the wrapper exactly as received, with
            // no check here for null or empty ids.
            facebookSdk.inviteFriends(activity, appRequestImgUrl, title, inviteIds, new FacebookSdkWrapper.ResultCallback<Bundle>() {
                @Override
                public void onCancel() {
                    callback.onCancel();
                }

                @Override
                public void onFailed(int code, String msg) {
                    callback.onFailure(code, msg);
                }

                @Override
                public void onSuccess(Bundle result) {
                    callback.onSuccess(result);
                }
            });
        }
    }

    @Override
    public void sendGift(Activity activity, PlatformInfo.PlatformConfig config, String appRequestImgUrl, String filters,
                  String data, String[] inviteIds, final ShareCallback<Bundle> callback) {
        LogHelper.i(TAG, "sendGift message = " + appRequestImgUrl + " title = " + filters + " objectId = " + data);
        LogHelper.i(TAG, "sendGift friendsId = " + Arrays.toString(inviteIds));

        if (facebookSdk != null && callback != null) {
            // filters and data are logged as title and objectId, and are passed in that order to
            // the wrapper's sendGift.
            facebookSdk.sendGift(activity, appRequestImgUrl, filters, data, inviteIds, new FacebookSdkWrapper.ResultCallback<Bundle>() {
                @Override
                public void onCancel() {
                    callback.onCancel();
                }

                @Override
                public void onFailed(int code, String msg) {
                    callback.onFailure(code, msg);
                }

                @Override
                public void onSuccess(Bundle result) {
                    callback.onSuccess(result);
                }
            });
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (facebookSdk != null) {
            // Every request code and result is forwarded to the wrapper without filtering.
            facebookSdk.onActivityResult(requestCode, resultCode, data);
        }
    }
}
