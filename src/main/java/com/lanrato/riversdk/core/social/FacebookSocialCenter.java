/*
 * Builds a Facebook friend dialog in two chained steps: it fetches the friends who play, then the
 * friends who can be invited, and only then shows both as one list. A tap sends a gift or an
 * invite through the same handler, and a success shows a toast. Every step's failure is shown by
 * Answer as a toast of its message, and a failure stops the chain, so a failed first fetch means
 * the second is never asked for and no dialog appears.
 */
package com.lanrato.riversdk.core.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.social.callback.ShareCallback;
import com.lanrato.riversdk.router.RiverRouter;

/**
 * The Facebook social center of a role: one list of the friends who play (tap: send a gift) and
 * the friends to invite (tap: invite), through the /facebook/social handler.
 */
public class FacebookSocialCenter {
    public static final String TAG = "FacebookSocialCenter";

    public static void show(final Activity activity, String serverId, String roleId, final String roleName) {
        final SocialHandler handler = (SocialHandler) RiverRouter.getInstance().getHandler("/facebook/social");
        // The config carries only the Facebook app id from the SDK config map; its second field is
        // left null.
        final PlatformInfo.PlatformConfig config = new PlatformInfo.PlatformConfig(
                SDKInformation.getInstance().getSdkConfigMap().getStringData("FACEBOOK_APP_ID"), null);
        // A gift carries the sender's role, its fields joined as the game joins them.
        final String giftData = serverId + "____" + roleId + "____" + roleName;
        handler.getInGameFriendsInfo(activity, config, new Answer<Bundle[]>(activity) {
            @Override
            public void onSuccess(final Bundle[] friends) {
                // The invitable list is asked for only after the first list arrives, so both
                // arrays are in scope when the dialog is built.
                handler.getInvitableFriendsInfo(activity, config, new Answer<Bundle[]>(activity) {
                    @Override
                    public void onSuccess(final Bundle[] invitable) {
                        // Friends come first, then invitable people. With 2 friends and 3
                        // invitable there are 5 items: items 0 and 1 offer a gift, and items 2 to
                        // 4 offer an invite to invitable[0] to invitable[2].
                        String[] items = new String[friends.length + invitable.length];
                        for (int i = 0; i < items.length; i++) {
                            boolean isFriend = i < friends.length;
                            String name = (isFriend ? friends[i] : invitable[i - friends.length]).getString("name");
                            // Each string resource is a format that takes the person's name as its
                            // one argument; the dialog title likewise takes the role name.
                            items[i] = activity.getString(ResourceUtils.getStringId(activity,
                                    isFriend ? "r1_fb_send_gift" : "r1_fb_invite"), name);
                        }
                        new AlertDialog.Builder(activity)
                                .setTitle(activity.getString(ResourceUtils.getStringId(activity, "r1_fb_social_center"), roleName))
                                .setItems(items, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // A fresh Answer is made for each tap, so failures show a
                                        // toast and a cancel is silent; success shows the
                                        // request-sent toast.
                                        Answer<Bundle> sent = new Answer<Bundle>(activity) {
                                            @Override
                                            public void onSuccess(Bundle data) {
                                                ToastUtil.toastByResName(activity, "r1_fb_request_sent");
                                            }
                                        };
                                        // This uses the same split as the item loop, so the tapped
                                        // index finds the same person whose name was shown.
                                        if (which < friends.length) {
                                            // Gifts are sent with the "app_users" filter and no
                                            // image URL, and their data is the sender's joined
                                            // role string.
                                            handler.sendGift(activity, config, null, "app_users", giftData,
                                                    new String[]{friends[which].getString("id")}, sent);
                                        } else {
                                            // An invite uses the role name as its title and no
                                            // image URL.
                                            handler.inviteFriends(activity, config, null, roleName,
                                                    new String[]{invitable[which - friends.length].getString("id")}, sent);
                                        }
                                    }
                                })
                                .show();
                    }
                });
            }
        });
    }

    /** Shows a failure as a toast; a cancel needs no answer. */
    private abstract static class Answer<T> implements ShareCallback<T> {
        private final Activity activity;

        Answer(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onFailure(int code, String msg) {
            // The failure message is shown as it is, for example "NOT SUPPORT FRIENDS" when the
            // handler offers no friend lists.
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
        }
    }
}
