/*
 * Runs one Google sign-in or sign-out inside onCreate and returns the outcome to the caller as an
 * activity result. It then closes at once without showing anything. Intent extras choose the
 * direction and the screen orientation. The result code and its extras follow only from the status
 * that GoogleSignIn returns.
 */
package com.lanrato.riversdk.functions.googleplay.login;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Signs in (REQUEST_CODE 60000) or out (60001) with Google for SERVER_CLIENT_ID and finishes with
 * 30003 (success: authCode, idToken, userId / code, msg), 30004 (failed) or 30002 (service error: msg).
 */
public class GoogleActivity extends Activity {
    public static final String TAG = "GoogleActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setRequestedOrientation(intent.getIntExtra("SCREEN_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
        // Any REQUEST_CODE other than 60000, including 60001, means sign-out. A missing extra
        // counts as sign-in.
        boolean login = intent.getIntExtra("REQUEST_CODE", 60000) == 60000;

        // Only signIn fills this bundle, so on sign-out it stays empty and the success branch adds
        // code and msg instead.
        Bundle account = new Bundle();
        int status = login ? GoogleSignIn.signIn(intent.getStringExtra("SERVER_CLIENT_ID"), account) : GoogleSignIn.signOut();
        LogHelper.i(TAG, (login ? "signIn" : "signOut") + " status = " + status);

        Intent result = new Intent();
        if (status == GoogleSignIn.SUCCESS) {
            if (login) {
                result.putExtras(account);
            } else {
                result.putExtra("code", String.valueOf(status));
                result.putExtra("msg", "signed out");
            }
            setResult(30003, result);
        } else if (status == GoogleSignIn.SERVICE_MISSING) {
            result.putExtra("msg", "Google Play services unavailable (" + status + ")");
            setResult(30002, result);
        } else {
            // Every other status returns 30004 with an intent that carries no extras.
            setResult(30004, result);
        }
        // finish runs in every branch, so the activity never stays on screen after onCreate.
        finish();
    }
}
