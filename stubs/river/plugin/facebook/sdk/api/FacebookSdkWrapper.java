// Stand-in for the Facebook SDK plugin wrapper: signs a test user in at once (the token stays in
// AccessToken until logout), shares for that user, lists the user's friends, invites and sends gifts.
// Test control: setNextResult(code) makes the next call cancel (-1) or fail (any other non-zero code).
package river.plugin.facebook.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;

import java.io.File;
import java.util.Arrays;

public class FacebookSdkWrapper {
    public static final String TAG = "FacebookSdkWrapper";

    private static final String USER_ID = "1000037";
    private static final String USER_NAME = "Taro Test";
    // {id, name}: friends who play the game, and friends who can be invited (ids are invite tokens).
    private static final String[][] FRIENDS = {{"1000038", "Hanako Test"}, {"1000039", "Jiro Test"}};
    private static final String[][] INVITABLE = {{"invite-1000040", "Saburo Test"}, {"invite-1000041", "Yuki Test"}};

    private static int nextResult;
    private static int lastId;

    public interface ResultCallback<T> {
        void onSuccess(T result);

        void onFailed(int code, String msg);

        void onCancel();
    }

    public static synchronized void setNextResult(int code) {
        nextResult = code;
    }

    /** Answers the cancel or failure a test asked for; true when the call goes on. */
    private static synchronized boolean proceed(ResultCallback<?> callback) {
        int result = nextResult;
        nextResult = 0;
        if (result == -1) {
            callback.onCancel();
        } else if (result != 0) {
            callback.onFailed(result, "Facebook error " + result);
        }
        return result == 0;
    }

    private static synchronized String nextId() {
        return USER_ID + "_" + (++lastId);
    }

    public void init(Context context) {
        // the stand-in needs no setup
    }

    public void login(Activity activity, boolean isProfile, int loginBehavior, ResultCallback<Bundle> callback) {
        if (!proceed(callback)) {
            return;
        }
        if (AccessToken.getCurrentAccessToken() == null) {
            AccessToken.setCurrentAccessToken(new AccessToken("fbtoken-" + USER_ID, USER_ID));
        }
        AccessToken token = AccessToken.getCurrentAccessToken();
        Bundle result = new Bundle();
        result.putString("accessToken", token.getToken());
        result.putString("businessToken", "fbbusiness-" + token.getUserId());
        result.putString("userId", token.getUserId());
        if (isProfile) {
            result.putString("name", USER_NAME);
        }
        callback.onSuccess(result);
    }

    public void logout() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // sign-in and dialogs answer at once, so no result is awaited
    }

    public void shareImage(Activity activity, String imagePath, ResultCallback<Bundle> callback) {
        if (!proceed(callback)) {
            return;
        }
        if (imagePath == null || !new File(imagePath).isFile()) {
            callback.onFailed(1, "no image at " + imagePath);
            return;
        }
        Bundle result = new Bundle();
        result.putString("postId", nextId());
        callback.onSuccess(result);
    }

    public void shareOpenGraph(Activity activity, String contentUrl, ResultCallback<String> callback) {
        if (proceed(callback)) {
            callback.onSuccess(nextId());
        }
    }

    public void shareLink(Activity activity, String title, String description, String imageUrl, String contentUrl,
                          ResultCallback<String> callback) {
        if (proceed(callback)) {
            callback.onSuccess(nextId());
        }
    }

    public void getInGameFriends(ResultCallback<Bundle[]> callback) {
        if (proceed(callback)) {
            callback.onSuccess(toBundles(FRIENDS));
        }
    }

    public void getInvitableFriends(ResultCallback<Bundle[]> callback) {
        if (proceed(callback)) {
            callback.onSuccess(toBundles(INVITABLE));
        }
    }

    public void inviteFriends(Activity activity, String appRequestImgUrl, String title, String[] inviteIds,
                              ResultCallback<Bundle> callback) {
        request(INVITABLE, inviteIds, callback);
    }

    public void sendGift(Activity activity, String appRequestImgUrl, String filters, String data, String[] friendIds,
                         ResultCallback<Bundle> callback) {
        request(FRIENDS, friendIds, callback);
    }

    /** An app request to people of the list; answers the request id and its recipients. */
    private static void request(String[][] people, String[] ids, ResultCallback<Bundle> callback) {
        if (!proceed(callback)) {
            return;
        }
        for (String id : ids) {
            if (Arrays.stream(people).noneMatch(p -> p[0].equals(id))) {
                callback.onFailed(2, "unknown recipient " + id);
                return;
            }
        }
        Bundle result = new Bundle();
        result.putString("requestId", nextId());
        result.putStringArray("to", ids);
        callback.onSuccess(result);
    }

    private static Bundle[] toBundles(String[][] people) {
        Bundle[] bundles = new Bundle[people.length];
        for (int i = 0; i < people.length; i++) {
            bundles[i] = new Bundle();
            bundles[i].putString("id", people[i][0]);
            bundles[i].putString("name", people[i][1]);
        }
        return bundles;
    }
}
