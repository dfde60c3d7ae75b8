// Stand-in for Google sign-in: signs a test user in for a server client id (giving a server auth code,
// an id token and the user id) and signs it out again; the signed-in user is kept in between.
// Test control: setNextResult(code) makes the next call answer that status (SIGN_IN_CANCELLED,
// SIGN_IN_FAILED or SERVICE_MISSING).
package com.google.android.gms.auth.api.signin;

import android.os.Bundle;

public class GoogleSignIn {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SIGN_IN_FAILED = 12500;
    public static final int SIGN_IN_CANCELLED = 12501;

    private static final String USER_ID = "3000037";

    private static int nextResult = SUCCESS;
    private static String signedInUser;
    private static int lastAuthCode;

    public static synchronized void setNextResult(int status) {
        nextResult = status;
    }

    private static int takeResult() {
        int result = nextResult;
        nextResult = SUCCESS;
        return result;
    }

    /** On SUCCESS puts authCode, idToken and userId into account. */
    public static synchronized int signIn(String serverClientId, Bundle account) {
        int result = takeResult();
        if (result == SUCCESS && (serverClientId == null || serverClientId.isEmpty())) {
            result = SIGN_IN_FAILED;
        }
        if (result == SUCCESS) {
            signedInUser = USER_ID;
            account.putString("authCode", "4/" + serverClientId.hashCode() + "-" + (++lastAuthCode));
            account.putString("idToken", "gpidtoken-" + signedInUser);
            account.putString("userId", signedInUser);
        }
        return result;
    }

    public static synchronized int signOut() {
        int result = takeResult();
        if (result == SUCCESS) {
            signedInUser = null;
        }
        return result;
    }
}
