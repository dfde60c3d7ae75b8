/*
 * Drives in-app purchase through RiverSDKApi against an SdkServer started fresh for each test,
 * with the user auto-logged-in during setUp. purchase clears the shared answer map and refills it
 * from the callback. purchaseScreen builds the PurchaseActivity the SDK started, waits for the
 * callback code and expects the screen to be finishing. InAppBillingService.setPays decides
 * whether billing pays, and tearDown resets it so the next test starts unpaid. The other tests
 * cover the third-payment choice dialog and PurchaseErrorTipDialog, finding views by resource
 * name.
 */
package com.lanrato.riversdk.core.purchase;

import static com.lanrato.riversdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.purchase.view.PurchaseActivity;
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog;
import com.lanrato.riversdk.core.purchase.view.PurchaseView;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.jp37.login.dao.JPLoginDao;
import com.lanrato.riversdk.jp37.purchase.dao.JPPurchaseDao;

import example.server.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/** Purchase as the game calls it, the choose-payment dialog and the purchase error tip. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private SdkServer server;
    private Application app;
    private Activity game;
    private RiverSDKApi api;
    /**
     * Holds the login code under "login", and the purchase callback's params plus its code under
     * "code", all as strings.
     */
    private final Map<String, String> answer = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        server = SdkServer.start();
        app = RuntimeEnvironment.getApplication();
        // The agreement is stored as accepted before auto login.
        JPLoginDao.getInstance().setAgreementState(app, true);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        api = new RiverSDKApi("jp37");
        api.sqSDKAutoLogin(game, (code, params) -> answer.put("login", "" + code));
        await(() -> answer.containsKey("login"));
    }

    @After
    public void tearDown() {
        server.stop();
        InAppBillingService.setPays(false);
    }

    private void purchase() {
        // Clearing first makes the later wait for "code" wait for this purchase's answer, not an
        // earlier one.
        answer.clear();
        api.sqSDKInAppPurchase(game, "r1", "Hero", "10", "s1", "gold_100", "cp-1", "pay-1", (code, params) -> {
            answer.putAll(params);
            answer.put("code", "" + code);
        });
    }

    private static Intent started(Activity from, Class<?> type) {
        // Takes the next started intent off the shadow's queue, so calls must follow the order in
        // which activities were started. A null intent here throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private Activity purchaseScreen() throws InterruptedException {
        Activity screen = Robolectric.buildActivity(PurchaseActivity.class, started(game, PurchaseActivity.class)).setup().get();
        await(() -> answer.containsKey("code"));
        assertTrue(screen.isFinishing());
        return screen;
    }

    private String forward(Intent page) {
        // The web page's URL carries its real target in the forward query parameter.
        return Uri.parse(page.getStringExtra("URL")).getQueryParameter("forward");
    }

    private View view(Object root, String id) {
        int res = ResourceUtils.getResourceId(app, id);
        // Dialog and View share no type that declares findViewById, hence the branch.
        return root instanceof Dialog ? ((Dialog) root).findViewById(res) : ((View) root).findViewById(res);
    }

    @Test
    public void googlePlayPurchaseFailsUnpaidAndIsDeliveredWhenPaid() throws Exception {
        purchase();
        Activity screen = purchaseScreen();
        // With setPays false the purchase answers code 0 and the unpaid message.
        assertEquals("0", answer.get("code"));
        assertEquals("The purchase was not paid", answer.get("msg"));

        PurchaseView view = (PurchaseView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // Contact service opens a WebViewActivity on the support page.
        view.onContactService();
        assertTrue(forward(started(screen, WebViewActivity.class)).startsWith("https://support.example/"));

        // Once billing pays, the same purchase answers code 1 and echoes the productId.
        InAppBillingService.setPays(true);
        purchase();
        purchaseScreen();
        assertEquals("1", answer.get("code"));
        assertEquals("gold_100", answer.get("productId"));
    }

    @Test
    public void thirdPaymentOpenShowsTheChoiceDialog() throws Exception {
        // The first purchase fetches the third-payment status. The test waits until the DAO holds
        // true, then discards the activity that purchase started so it cannot be mistaken for a
        // later one.
        server.setThirdPaymentOpen(true);
        purchase();
        await(() -> JPPurchaseDao.getInstance().getThridPaymentStatus(game));
        shadowOf(game).getNextStartedActivity();

        purchase();
        // With the status on, a purchase shows the choice dialog instead of starting an activity
        // at once.
        Dialog choice = ShadowDialog.getLatestDialog();
        view(choice, "iv_close").performClick();
        assertFalse(choice.isShowing());
        // Closing the dialog starts nothing.
        assertNull(shadowOf(game).getNextStartedActivity());

        purchase();
        view(ShadowDialog.getLatestDialog(), "ll_third_payment").performClick();
        // The third-payment choice opens a web page whose forward target is the pay-type page,
        // carrying the server and role.
        Uri recharge = Uri.parse(forward(started(game, WebViewActivity.class)));
        assertEquals("/mobile/paytype", recharge.getPath());
        assertEquals("s1", recharge.getQueryParameter("serverId"));
        assertEquals("Hero", recharge.getQueryParameter("roleName"));

        purchase();
        view(ShadowDialog.getLatestDialog(), "ll_google_play").performClick();
        started(game, PurchaseActivity.class);

        // Switching the server off is picked up by the next purchase, which refreshes the stored
        // status to false.
        server.setThirdPaymentOpen(false);
        purchase();
        await(() -> !JPPurchaseDao.getInstance().getThridPaymentStatus(game));
    }

    @Test
    public void purchaseErrorTipShowsAndCloses() {
        PurchaseErrorTipDialog.ErrorTipParams params = new PurchaseErrorTipDialog.ErrorTipParams();
        params.title = "Sorry";
        params.text = "Google Play is missing a permission";
        params.buttonText = "Settings";
        // GOOGLE_LACK_PERM shows the settings icon; default params leave it gone, as checked
        // below.
        params.type = PurchaseErrorTipDialog.Type.GOOGLE_LACK_PERM;
        PurchaseErrorTipDialog.showDialog(game, params);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("Sorry", ((TextView) view(tip, "tv_title")).getText().toString());
        assertEquals(params.text, ((TextView) view(tip, "tv_content")).getText().toString());
        assertEquals("Settings", ((TextView) view(tip, "tv_btn")).getText().toString());
        assertEquals(View.VISIBLE, view(tip, "iv_setting").getVisibility());
        view(tip, "ll_btn_container").performClick();
        assertFalse(tip.isShowing());

        PurchaseErrorTipDialog.showDialog(game, new PurchaseErrorTipDialog.ErrorTipParams());
        tip = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, view(tip, "iv_setting").getVisibility());
        view(tip, "iv_close_btn").performClick();
        assertFalse(tip.isShowing());

        // Once the activity is finishing, showDialog shows nothing, so the latest dialog is still
        // the previous one.
        game.finish();
        PurchaseErrorTipDialog.showDialog(game, params);
        assertEquals(tip, ShadowDialog.getLatestDialog());
    }
}
