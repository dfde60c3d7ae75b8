/*
 * Names the SharedPreferences keys for each platform's account id, nickname and bind flag, plus
 * the cached agreement state and the first migrate-code login flag. It extends the base key class,
 * so callers reach both base and JP keys through one type.
 */
package com.lanrato.riversdk.jp37.model;

import com.lanrato.riversdk.core.model.SharePreferenceKey;

/**
 * Sharepreference 配置的key
 */
public class JPSharePreKey extends SharePreferenceKey {

    // Facebook sharePreference
    public static final String PREF_FB_ACCOUNT = "PREF_FB_ACCOUNT";
    /**
     * Each platform uses the same trio of account, name and bind-flag keys.
     */
    public static final String PREF_FB_NAME = "PREF_FB_NAME";
    public static final String PREF_IS_BIND_FB = "PREF_IS_BIND_FB";


    // google play sharePreference
    public static final String PREF_GP_ACCOUNT = "PREF_GP_ACCOUNT";
    public static final String PREF_GP_NAME = "PREF_GP_NAME";
    public static final String PREF_IS_BIND_GP = "PREF_IS_BIND_GP";


    // Twitter sharePreference
    public static final String PREF_TW_ACCOUNT = "PREF_TW_ACCOUNT";
    public static final String PREF_TW_NAME = "PREF_TW_NAME";
    public static final String PREF_IS_BIND_TW = "PREF_IS_BIND_TW";


    // 本地缓存协议状态
    public static final String PREF_AGREEMENT_STATE = "PREF_AGREEMENT_STATE";


    // 首次迁移码登录状态
    public static final String PREF_FIRST_MIGRATE_CODE_LOGIN = "PREF_FIRST_MIGRATE_CODE_LOGIN";

}
