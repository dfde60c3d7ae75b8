/*
 * Keeps the jp37 login's persistent state in one private SharedPreferences file: agreement,
 * per-platform bind flags, names and accounts, the last user type, the auto-login flag, a GP id, a
 * migrate-code flag and the account of the login in progress. String getters default to empty and
 * boolean getters to false, so a fresh install reads as unbound, not agreed and without auto
 * login. Writes use apply, which updates the in-memory preferences at once and writes to disk
 * later. updateUserProfileInApps turns a successful server login into the in-memory session plus
 * the stored auto-login state.
 */
package com.lanrato.riversdk.jp37.login.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.jp37.model.JPSharePreKey;
import com.lanrato.riversdk.jp37.model.JPUserInformation;

import org.json.JSONObject;

/**
 * The jp37 login's stored state (SharedPreferences).
 */
public class JPLoginDao {
    public static final String TAG = "JPLoginDao";

    private static final String SP_NAME = "RIVERSDK_JP_LOGIN";
    private static final String PREF_USER_TYPE = "PREF_USER_TYPE";
    private static final String PREF_GP_ID = "PREF_GP_ID";
    private static final String PREF_AUTO_LOGIN = "PREF_AUTO_LOGIN";
    private static final String PREF_LOGIN_ACCOUNT = "PREF_LOGIN_ACCOUNT";
    private static final String PREF_LOGIN_USER_TYPE = "PREF_LOGIN_USER_TYPE";

    // Keys of the server's data, one row per platform: bind flag, name, account
    private static final String[][] BIND_KEYS = {
            {"IS_BIND_GP", JPSharePreKey.PREF_IS_BIND_GP, "GP_NAME", JPSharePreKey.PREF_GP_NAME, "GP_ACCOUNT", JPSharePreKey.PREF_GP_ACCOUNT},
            {"IS_BIND_FB", JPSharePreKey.PREF_IS_BIND_FB, "FB_NAME", JPSharePreKey.PREF_FB_NAME, "FB_ACCOUNT", JPSharePreKey.PREF_FB_ACCOUNT},
            {"IS_BIND_TW", JPSharePreKey.PREF_IS_BIND_TW, "TW_NAME", JPSharePreKey.PREF_TW_NAME, "TW_ACCOUNT", JPSharePreKey.PREF_TW_ACCOUNT}};

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile JPLoginDao instance;

    private JPLoginDao() {
    }

    public static JPLoginDao getInstance() {
        if (instance == null) {
            synchronized (JPLoginDao.class) {
                if (instance == null) {
                    instance = new JPLoginDao();
                }
            }
        }
        return instance;
    }

    private SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Every string getter goes through here, so a missing key reads as an empty string and never
     * as null.
     */
    private String get(Context context, String key) {
        return sp(context).getString(key, "");
    }

    public boolean getAgreementState(Context context) {
        return sp(context).getBoolean(JPSharePreKey.PREF_AGREEMENT_STATE, false);
    }

    public void setAgreementState(Context context, boolean agreed) {
        sp(context).edit().putBoolean(JPSharePreKey.PREF_AGREEMENT_STATE, agreed).apply();
    }

    /**
     * Returns the flag string exactly as it was stored from the server, or empty if it was never
     * stored. It is not parsed.
     */
    public String isBindGooglePlay(Context context) {
        return get(context, JPSharePreKey.PREF_IS_BIND_GP);
    }

    public String isBindFacebook(Context context) {
        return get(context, JPSharePreKey.PREF_IS_BIND_FB);
    }

    public String isBindTwitter(Context context) {
        return get(context, JPSharePreKey.PREF_IS_BIND_TW);
    }

    public String getGPName(Context context) {
        return get(context, JPSharePreKey.PREF_GP_NAME);
    }

    public String getFBName(Context context) {
        return get(context, JPSharePreKey.PREF_FB_NAME);
    }

    public String getTWName(Context context) {
        return get(context, JPSharePreKey.PREF_TW_NAME);
    }

    public String getGPAccount(Context context) {
        return get(context, JPSharePreKey.PREF_GP_ACCOUNT);
    }

    public String getFBAccount(Context context) {
        return get(context, JPSharePreKey.PREF_FB_ACCOUNT);
    }

    public String getTWAccount(Context context) {
        return get(context, JPSharePreKey.PREF_TW_ACCOUNT);
    }

    /**
     * Stores the bind flags, names and accounts the server's data carries, and lets
     * JPUserInformation read them again.
     */
    public void updateUserBindInfo(Context context, UserType userType, JSONObject data) {
        // A null body changes nothing, not even JPUserInformation's cached copy.
        if (data == null) {
            return;
        }
        SharedPreferences.Editor editor = sp(context).edit();
        for (String[] keys : BIND_KEYS) {
            // Steps by two through each row's (server key, preference key) pairs. For example, the
            // GP row stores data's IS_BIND_GP under PREF_IS_BIND_GP, GP_NAME under PREF_GP_NAME
            // and GP_ACCOUNT under PREF_GP_ACCOUNT.
            for (int i = 0; i < keys.length; i += 2) {
                // Keys absent from data keep their previously stored value instead of being
                // cleared.
                if (data.has(keys[i])) {
                    editor.putString(keys[i + 1], data.optString(keys[i]));
                }
            }
        }
        // apply runs before the reset, so the in-memory preferences already hold the new values
        // when JPUserInformation rereads them, even while the disk write is pending.
        editor.apply();
        JPUserInformation.getInstance().resetUserInformation();
    }

    /**
     * Keeps the session from the server's data and stores the type for the next auto login.
     */
    public void updateUserProfileInApps(Context context, UserType userType, JSONObject data) {
        // Unlike updateUserBindInfo, this method has no null guard: data must not be null. Missing
        // fields become empty strings through optString.
        UserInformation info = UserInformation.getInstance();
        info.setUserId(data.optString("UID"));
        info.setLoginAccount(data.optString("LOGIN_ACCOUNT"));
        info.setLoginToken(data.optString("LOGIN_TOKEN"));
        info.setCurUserType(userType);
        info.setLoginStatus(1);
        // Stores the type string and the auto-login flag together. getUserType and
        // getAutoLoginFlag later read these back for the next start.
        sp(context).edit().putString(PREF_USER_TYPE, userType.toString()).putBoolean(PREF_AUTO_LOGIN, true).apply();
    }

    /**
     * Realtime login data: the account typed for this login (none for the jp37 logins) and its type.
     */
    public void updateUserProfileInMemory(Context context, String account, String password, UserType userType) {
        // userType must not be null, because toString is called on it. Both values stay until
        // clearRealtimeLoginData removes them.
        sp(context).edit().putString(PREF_LOGIN_ACCOUNT, account).putString(PREF_LOGIN_USER_TYPE, userType.toString()).apply();
    }

    public void clearRealtimeLoginData(Context context) {
        sp(context).edit().remove(PREF_LOGIN_ACCOUNT).remove(PREF_LOGIN_USER_TYPE).apply();
    }

    public String getUserType(Context context) {
        return get(context, PREF_USER_TYPE);
    }

    public void setUserType(Context context, UserType userType) {
        sp(context).edit().putString(PREF_USER_TYPE, userType.toString()).apply();
    }

    public String getGPId(Context context) {
        return get(context, PREF_GP_ID);
    }

    public void setGPId(Context context, String gpid) {
        sp(context).edit().putString(PREF_GP_ID, gpid).apply();
    }

    public boolean getMigrateCodeLoginState(Context context) {
        return sp(context).getBoolean(JPSharePreKey.PREF_FIRST_MIGRATE_CODE_LOGIN, false);
    }

    public void setMigrateCodeLoginState(Context context, boolean state) {
        sp(context).edit().putBoolean(JPSharePreKey.PREF_FIRST_MIGRATE_CODE_LOGIN, state).apply();
    }

    /**
     * False until a login through updateUserProfileInApps, or a call to setAutoLoginFlag, stores
     * true.
     */
    public boolean getAutoLoginFlag(Context context) {
        return sp(context).getBoolean(PREF_AUTO_LOGIN, false);
    }

    public void setAutoLoginFlag(Context context, boolean flag) {
        sp(context).edit().putBoolean(PREF_AUTO_LOGIN, flag).apply();
    }
}
