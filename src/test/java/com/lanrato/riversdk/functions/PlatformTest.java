/*
 * Exercises Facebook, Google and Twitter sign-in, binding and sharing through RiverSDKApi,
 * JPBindManagerImpl, and handlers looked up from RiverRouter by route. The library classes here
 * take setNextResult to choose their next outcome. Rec implements every callback interface and
 * keeps the last code, data and message; await polls until a code is set. Google flows start
 * GoogleActivity for a result, and finishGoogle builds that activity and passes its result back
 * through api.onActivityResult. setUp starts a server, resets the session, accepts the agreement
 * and writes a three-byte temporary image.
 */
package com.lanrato.riversdk.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.auth.AuthHandler;
import com.lanrato.riversdk.core.auth.callback.AuthCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.social.SocialHandler;
import com.lanrato.riversdk.core.social.callback.ShareCallback;
import com.lanrato.riversdk.core.social.model.ShareContent;
import com.lanrato.riversdk.functions.googleplay.login.GoogleActivity;
import com.lanrato.riversdk.jp37.login.dao.JPLoginDao;
import com.lanrato.riversdk.jp37.login.manager.JPBindManagerImpl;
import com.lanrato.riversdk.jp37.model.JPUserInformation;
import com.lanrato.riversdk.router.RiverRouter;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import com.lanrato.riversdk.SdkTestSupport;

import example.server.SdkServer;
import river.plugin.facebook.sdk.api.FacebookSdkWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/** Sign-in with Facebook, Google and Twitter, binds, the auth and social handlers, Facebook share and social center. */
@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
    /**
     * The code recorded by onCancel, kept apart from the codes that callbacks pass in.
     */
    private static final int CANCEL = -100;
    private SdkServer server;
    private Application app;
    private Activity activity;
    private RiverSDKApi api;
    private File image;

    /** Keeps the last answer of any callback kind; a success without a code counts as 1. */
    static class Rec<T> implements AuthCallback<T>, ShareCallback<T>, ResultCallback<T>, SDKCallback {
        /**
         * Integer so that null means no answer yet, which is what await polls for.
         */
        Integer code;
        T data;
        String msg;

        public void onSuccess(T d) {
            // Storing a plain success as 1 lets every assertion compare against 1.
            onSuccess(1, d);
        }

        public void onSuccess(int c, T d) {
            code = c;
            data = d;
        }

        public void onFailure(int c, String m) {
            code = c;
            msg = m;
        }

        public void onError(int c, String m) {
            // Errors and failures land in the same code and msg fields.
            onFailure(c, m);
        }

        public void onCancel() {
            code = CANCEL;
        }

        @SuppressWarnings("unchecked")
        public void onResult(int c, Map<String, String> params) {
            // The unchecked cast means a Rec used as an SDKCallback must be a Rec of Map<String,
            // String>.
            onSuccess(c, (T) params);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = SdkServer.start();
        app = RuntimeEnvironment.getApplication();
        SdkTestSupport.resetSession(app);
        JPLoginDao.getInstance().setAgreementState(app, true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        api = new RiverSDKApi("jp37");
        // The image is written with three bytes, so shares get a non-empty file.
        image = File.createTempFile("shot", ".png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static <T> Rec<T> await(Rec<T> rec) throws InterruptedException {
        SdkTestSupport.await(() -> rec.code != null);
        return rec;
    }

    private String text(String name) {
        return ResourceUtils.getString(app, name);
    }

    /** Runs the GoogleActivity the code started and hands its result back as UnityTestActivity does. */
    private ShadowActivity.IntentForResult finishGoogle() {
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        // create is enough for GoogleActivity to set its result. The original request code is
        // passed back so the SDK can match the result to its request.
        ShadowActivity google = shadowOf(Robolectric.buildActivity(GoogleActivity.class, next.intent).create().get());
        api.onActivityResult(activity, next.requestCode, google.getResultCode(), google.getResultIntent());
        return next;
    }

    private Rec<Map<String, String>> autoLogin(UserType type) throws InterruptedException {
        // The stored user type decides which platform auto login uses.
        JPLoginDao.getInstance().setUserType(app, type);
        Rec<Map<String, String>> rec = new Rec<>();
        api.sqSDKAutoLogin(activity, rec);
        // Google auto login does not answer until the GoogleActivity result comes back, so that
        // result must be delivered before awaiting.
        if (type == UserType.GOOGLE_TYPE) {
            finishGoogle();
        }
        return await(rec);
    }

    private void assertLoggedIn(UserType type, Rec<Map<String, String>> rec) {
        assertEquals(rec.data.get("msg"), 1, (int) rec.code);
        assertEquals(type, UserType.toUserType(rec.data.get("userType")));
    }

    @Test
    public void autoLoginSignsInWithTheStoredPlatform() throws Exception {
        for (UserType type : new UserType[]{UserType.FACEBOOK_TYPE, UserType.GOOGLE_TYPE, UserType.TWITTER_TYPE}) {
            Rec<Map<String, String>> first = autoLogin(type);
            assertLoggedIn(type, first);
            // A second auto login with the same platform returns the same user id.
            assertEquals(first.data.get("userId"), autoLogin(type).data.get("userId"));
        }
    }

    @Test
    public void autoLoginErrorPaths() throws Exception {
        String fbUser = autoLogin(UserType.FACEBOOK_TYPE).data.get("userId");
        // After a 190 failure on the Facebook route, auto login still ends as the same Facebook
        // user.
        server.failNext("/facebook", 190, "token expired");
        Rec<Map<String, String>> rec = autoLogin(UserType.FACEBOOK_TYPE);
        assertLoggedIn(UserType.FACEBOOK_TYPE, rec);
        assertEquals(fbUser, rec.data.get("userId"));

        // A Twitter failure with code 89 still ends logged in with Twitter.
        server.failNext("/twitter", 89, "session expired");
        assertLoggedIn(UserType.TWITTER_TYPE, autoLogin(UserType.TWITTER_TYPE));

        // Code 1 on the Facebook route falls back to a guest login and clears the Facebook access
        // token.
        server.failNext("/facebook", 1, "no such account");
        assertLoggedIn(UserType.ANYNOMOUS_TYPE, autoLogin(UserType.FACEBOOK_TYPE));
        assertNull(AccessToken.getCurrentAccessToken());

        // A Facebook result of -1 answers -1 with the cancel text.
        FacebookSdkWrapper.setNextResult(-1);
        rec = autoLogin(UserType.FACEBOOK_TYPE);
        assertEquals(-1, (int) rec.code);
        assertEquals(text("k1_sdk_cancel_text"), rec.data.get("msg"));
    }

    private Map<String, String> bind(boolean bind, UserType type) throws InterruptedException {
        Rec<Map<String, String>> rec = new Rec<>();
        if (bind) {
            JPBindManagerImpl.bindPlatform(activity, type, rec);
        } else {
            JPBindManagerImpl.unBindPlatform(activity, type, rec);
        }
        // Per the asserted request codes, unbind starts one GoogleActivity (60001) and bind starts
        // a second one (60000), in that order.
        if (type == UserType.GOOGLE_TYPE) {
            assertEquals(60001, finishGoogle().requestCode);
            if (bind) {
                assertEquals(60000, finishGoogle().requestCode);
            }
        }
        // rec.msg serves as the assertion message, so a failure shows the reason the SDK gave.
        assertEquals(rec.msg, 1, (int) await(rec).code);
        return rec.data;
    }

    @Test
    public void bindAndUnbindEachPlatform() throws Exception {
        String guest = autoLogin(UserType.ANYNOMOUS_TYPE).data.get("userId");
        JPUserInformation info = JPUserInformation.getInstance();
        assertEquals("1", bind(true, UserType.FACEBOOK_TYPE).get("IS_BIND_FB"));
        assertEquals("1", bind(true, UserType.TWITTER_TYPE).get("IS_BIND_TW"));
        Map<String, String> gp = bind(true, UserType.GOOGLE_TYPE);
        assertEquals("1", gp.get("IS_BIND_GP"));
        assertEquals("1", info.isBindGooglePlay());
        assertTrue(!info.getGpName().isEmpty() && info.getGpName().equals(gp.get("GP_NAME")));

        // Unbinding Google, which is not the platform in use, keeps the session (ISLOGOUT "0") and
        // leaves Facebook bound.
        Map<String, String> unbound = bind(false, UserType.GOOGLE_TYPE);
        assertEquals("0", unbound.get("ISLOGOUT"));
        assertEquals("0", info.isBindGooglePlay());
        assertEquals("1", unbound.get("IS_BIND_FB"));

        // Facebook is now bound to the guest, so auto login with it returns the guest id.
        // Unbinding the platform in use then logs out and leaves a guest.
        assertEquals(guest, autoLogin(UserType.FACEBOOK_TYPE).data.get("userId"));
        assertEquals("1", bind(false, UserType.FACEBOOK_TYPE).get("ISLOGOUT"));
        assertEquals("0", JPUserInformation.getInstance().isBindFacebook());
        assertEquals(UserType.ANYNOMOUS_TYPE, UserInformation.getInstance().getCurUserType());
    }

    @Test
    public void authHandlersThroughTheirRoutes() throws Exception {
        AuthHandler fb = (AuthHandler) RiverRouter.getInstance().getHandler("/facebook/auth");
        PlatformInfo.PlatformConfig fbConfig = new PlatformInfo.PlatformConfig("100000000000037", null);
        Rec<Bundle> rec = new Rec<>();
        // Per the assertions, action 2 returns the profile and the current token, 1 clears the
        // token and answers 1, and 0 signs in with the chosen result.
        fb.auth(activity, fbConfig, 2, rec);
        assertNotNull(rec.data.getString("name"));
        assertEquals(AccessToken.getCurrentAccessToken().getToken(), rec.data.getString("accessToken"));
        fb.auth(activity, fbConfig, 1, rec = new Rec<>());
        assertEquals(1, (int) rec.code);
        assertNull(AccessToken.getCurrentAccessToken());
        FacebookSdkWrapper.setNextResult(7);
        fb.auth(activity, fbConfig, 0, rec = new Rec<>());
        assertEquals(7, (int) rec.code);

        AuthHandler gp = (AuthHandler) RiverRouter.getInstance().getHandler("/googleplay/auth");
        PlatformInfo.PlatformConfig gpConfig = new PlatformInfo.PlatformConfig("client-37", "0");
        gp.auth(activity, gpConfig, 0, rec = new Rec<>());
        ShadowActivity.IntentForResult started = finishGoogle();
        // The config's client id and the orientation reach GoogleActivity as intent extras.
        assertEquals("client-37", started.intent.getStringExtra("SERVER_CLIENT_ID"));
        assertEquals(0, started.intent.getIntExtra("SCREEN_ORIENTATION", -1));
        assertNotNull(rec.data.getString("authCode"));
        assertNotNull(rec.data.getString("idToken"));
        assertEquals(text("r1_gp_login_success"), rec.data.getString("msg"));
        // SIGN_IN_FAILED answers the failure text. SERVICE_MISSING with action 1 answers 80006.
        // The next call answers 1, so a set result applies to one call only.
        GoogleSignIn.setNextResult(GoogleSignIn.SIGN_IN_FAILED);
        gp.auth(activity, gpConfig, 0, rec = new Rec<>());
        finishGoogle();
        assertEquals(text("r1_gp_login_fail"), rec.msg);
        GoogleSignIn.setNextResult(GoogleSignIn.SERVICE_MISSING);
        gp.auth(activity, gpConfig, 1, rec = new Rec<>());
        finishGoogle();
        assertEquals(80006, (int) rec.code);
        gp.auth(activity, gpConfig, 1, rec = new Rec<>());
        finishGoogle();
        assertEquals(1, (int) rec.code);
        gp.auth(activity, gpConfig, 2, rec = new Rec<>());
        // Action 2 on Google answers 80002 without starting GoogleActivity, so no finishGoogle
        // call follows.
        assertEquals(80002, (int) rec.code);

        AuthHandler tw = (AuthHandler) RiverRouter.getInstance().getHandler("/twitter/auth");
        PlatformInfo.TwitterPlatformConfig twConfig = twitterConfig();
        Rec<Integer> configured = new Rec<>();
        // initAuth with the resource consumer key and secret answers 1.
        tw.initAuth(app, twConfig, configured);
        assertEquals(1, (int) configured.code);
        tw.auth(activity, twConfig, 0, rec = new Rec<>());
        assertEquals(TwitterCore.getInstance().getSessionManager().getActiveSession().getAuthToken().token,
                rec.data.getString("LOGIN_TOKEN"));
        // Action 1 clears the active Twitter session; -1 as the next result answers -1, and action
        // 2 answers -2.
        tw.auth(activity, twConfig, 1, rec = new Rec<>());
        assertNull(TwitterCore.getInstance().getSessionManager().getActiveSession());
        TwitterAuthClient.setNextResult(-1);
        tw.auth(activity, twConfig, 0, rec = new Rec<>());
        assertEquals(-1, (int) rec.code);
        tw.auth(activity, twConfig, 2, rec = new Rec<>());
        assertEquals(-2, (int) rec.code);
    }

    private PlatformInfo.TwitterPlatformConfig twitterConfig() {
        return new PlatformInfo.TwitterPlatformConfig(text("com.twitter.sdk.android.CONSUMER_KEY"),
                text("com.twitter.sdk.android.CONSUMER_SECRET"), "jp37://twitter");
    }

    @Test
    public void facebookShareAnswersTheGame() {
        Rec<Map<String, String>> rec = new Rec<>();
        api.sqSDKFacebookShare(activity, "share1", "s1", "r1", "Taro", image.getPath(), rec);
        assertEquals(1, (int) rec.code);
        assertNotNull(rec.data.get("postId"));
        FacebookSdkWrapper.setNextResult(-1);
        api.sqSDKFacebookShare(activity, "share1", "s1", "r1", "Taro", image.getPath(), rec = new Rec<>());
        assertEquals(-1, (int) rec.code);
        assertEquals(text("k1_sdk_cancel_text"), rec.data.get("msg"));
        // A path to a missing file answers 0 with a message.
        api.sqSDKFacebookShare(activity, "share1", "s1", "r1", "Taro", image.getPath() + ".gone", rec = new Rec<>());
        assertEquals(0, (int) rec.code);
        assertNotNull(rec.data.get("msg"));
    }

    @Test
    public void facebookSocialCenterSendsGiftsAndInvites() {
        // The social center is an alert dialog whose title contains the role name and which has
        // four items. Item 0 sends a request and shows a toast.
        api.sqSDKPresentFacebookSocialCenter(activity, "s1", "r1", "Taro");
        ShadowAlertDialog center = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(center.getTitle().toString().contains("Taro"));
        assertEquals(4, center.getItems().length);
        center.clickOnItem(0);
        assertEquals(text("r1_fb_request_sent"), ShadowToast.getTextOfLatestToast());
        api.sqSDKPresentFacebookSocialCenter(activity, "s1", "r1", "Taro");
        FacebookSdkWrapper.setNextResult(3);
        // With result 3 set, item 3 shows the Facebook error toast carrying that code.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals("Facebook error 3", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void socialHandlersThroughTheirRoutes() throws Exception {
        SocialHandler fb = (SocialHandler) RiverRouter.getInstance().getHandler("/facebook/social");
        PlatformInfo.PlatformConfig config = new PlatformInfo.PlatformConfig("100000000000037", null);
        ShareContent content = new ShareContent();
        content.contentUrl = "https://jp37.example/event";
        // Share types 1 and 2 both answer with a postId.
        for (int type : new int[]{1, 2}) {
            content.type = type;
            Rec<Bundle> rec = new Rec<>();
            fb.share(activity, config, content, rec);
            assertNotNull(rec.data.getString("postId"));
        }
        Rec<Bundle> rec = new Rec<>();
        fb.shareImage(activity, config, image.getPath(), rec);
        assertNotNull(rec.data.getString("postId"));
        Rec<Bundle[]> friends = new Rec<>();
        fb.getInGameFriendsInfo(activity, config, friends);
        Rec<Bundle[]> invitable = new Rec<>();
        fb.getInvitableFriendsInfo(activity, config, invitable);
        // Facebook callbacks are read without awaiting, so they answer before the call returns.
        // The gift and the invite go to the first friend in each list.
        fb.sendGift(activity, config, null, "app_users", "s1", new String[]{friends.data[0].getString("id")}, rec = new Rec<>());
        assertNotNull(rec.data.getString("requestId"));
        fb.inviteFriends(activity, config, null, "Taro", new String[]{invitable.data[0].getString("id")}, rec = new Rec<>());
        assertNotNull(rec.data.getString("requestId"));
        // -1 as the next result ends the friend query in onCancel.
        FacebookSdkWrapper.setNextResult(-1);
        fb.getInGameFriendsInfo(activity, config, friends = new Rec<>());
        assertEquals(CANCEL, (int) friends.code);

        SocialHandler tw = (SocialHandler) RiverRouter.getInstance().getHandler("/twitter/social");
        tw.prepare(app);
        content.text = "Level 10!";
        content.imagePath = image.getPath();
        tw.share(activity, twitterConfig(), content, rec = new Rec<>());
        // Twitter callbacks answer later, hence each await.
        assertTrue(Long.parseLong(await(rec).data.getString("TWEET_ID")) > 0);
        // A composer result of 4 answers -1, and a null image path still posts a tweet.
        TweetComposer.setNextResult(4);
        tw.shareText(activity, twitterConfig(), "hi", image.getPath(), rec = new Rec<>());
        assertEquals(-1, (int) await(rec).code);
        tw.shareText(activity, twitterConfig(), "hi", null, rec = new Rec<>());
        assertTrue(Long.parseLong(await(rec).data.getString("TWEET_ID")) > 0);
        // -1 as the next composer result ends the image share in onCancel.
        TweetComposer.setNextResult(-1);
        tw.shareImage(activity, twitterConfig(), image.getPath(), rec = new Rec<>());
        assertEquals(CANCEL, (int) await(rec).code);
    }
}
