/*
 * Process-wide, lazily filled cache of the current user's linked Google Play, Facebook and Twitter
 * accounts, with a bind flag, nickname and account id for each. Every getter returns the value
 * held in memory. When that value is empty and init has supplied a context, the getter loads it
 * from JPLoginDao and keeps it. Setters overwrite the cache only. resetUserInformation empties all
 * nine values, so the next reads go back to the DAO. Until init runs, every getter returns "".
 */
package com.lanrato.riversdk.jp37.model;

import android.content.Context;

import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.jp37.login.dao.JPLoginDao;

public class JPUserInformation {
    public static final String TAG = "JPUserInformation";

    private Context mContext;

    /**
     * Zero-length array used only as the monitor for creating the singleton.
     */
    private static byte[] lock = new byte[0];

    /**
     * volatile, so the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile JPUserInformation instance = null;

    private boolean isInit = false;

    private JPLoginDao mLoginDao;

    // 已经绑定Google play
    private String isBindGooglePlay = "";
    // 已经绑定Facebook
    private String isBindFacebook = "";
    // 已经绑定Twitter
    private String isBindTwitter = "";

    // google play昵称
    private String gpName = "";
    // Facebook昵称
    private String fbName = "";
    // Twitter昵称
    private String twName = "";

    // google Play 账号
    private String gpAccount = "";
    // Facebook 账号
    private String fbAccount = "";
    // Twitter 账号
    private String twAccount = "";

    /**
     * Private constructor; the DAO is taken eagerly so getters can load as soon as a context
     * exists.
     */
    private JPUserInformation() {
        mLoginDao = JPLoginDao.getInstance();
    }

    public static JPUserInformation getInstance() {
        // The first check skips locking once the instance exists. The second check, inside the
        // lock, stops two racing threads from each creating one.
        if (null == instance) {
            synchronized (lock) {
                if (null == instance) {
                    instance = new JPUserInformation();
                }
            }
        }

        return instance;
    }

    public void init(Context context) {
        // Only the first context passed is kept, as its application context, so holding it does
        // not keep an activity alive. Later init calls do not replace it.
        if(mContext == null){
            mContext = context.getApplicationContext();
        }

        // The constructor already sets the DAO; this covers the case where it came back null
        // there.
        if(mLoginDao == null) {
            mLoginDao = JPLoginDao.getInstance();
        }

        if(!isInit) {
        }
    }

    /**
     * Clears only the in-memory copies and never touches the DAO. Because empty means unloaded,
     * each getter reads the DAO again on its next call.
     */
    public void resetUserInformation() {
        isBindGooglePlay = "";
        isBindFacebook = "";
        isBindTwitter = "";

        gpName = "";
        fbName = "";
        twName = "";

        gpAccount = "";
        fbAccount = "";
        twAccount = "";
    }

    public String isBindGooglePlay() {
        // Example: cache is empty and init has run, so the value is loaded and kept. Cache is
        // non-empty, so it is returned with no DAO call. No context yet, so "" is returned.
        if (StringVerifyUtil.isEmpty(isBindGooglePlay) && mContext != null && mLoginDao != null) {
            isBindGooglePlay = mLoginDao.isBindGooglePlay(mContext);
        }

        return isBindGooglePlay;
    }

    /**
     * A non-empty value set here stops later DAO reads until reset; nothing is written to storage.
     */
    public void setBindGooglePlay(String isBindGooglePlay) {
        this.isBindGooglePlay = isBindGooglePlay;
    }

    public String isBindFacebook() {
        if (StringVerifyUtil.isEmpty(isBindFacebook) && mContext != null && mLoginDao != null) {
            isBindFacebook = mLoginDao.isBindFacebook(mContext);
        }

        return isBindFacebook;
    }

    public void setBindFacebook(String isBindFacebook) {
        this.isBindFacebook = isBindFacebook;
    }

    public String isBindTwitter() {
        if (StringVerifyUtil.isEmpty(isBindTwitter) && mContext != null && mLoginDao != null) {
            isBindTwitter = mLoginDao.isBindTwitter(mContext);
        }

        return isBindTwitter;
    }

    public void setBindTwitter(String isBindTwitter) {
        this.isBindTwitter = isBindTwitter;
    }

    public String getGpName() {
        // Nicknames and account ids follow the same empty-means-unloaded lazy load as the bind
        // flags.
        if (StringVerifyUtil.isEmpty(gpName) && mContext != null && mLoginDao != null) {
            gpName = mLoginDao.getGPName(mContext);
        }

        return gpName;
    }

    public void setGpName(String gpName) {
        this.gpName = gpName;
    }

    public String getFbName() {
        if (StringVerifyUtil.isEmpty(fbName) && mContext != null && mLoginDao != null) {
            fbName = mLoginDao.getFBName(mContext);
        }

        return fbName;
    }

    public void setFbName(String fbName) {
        this.fbName = fbName;
    }

    public String getTwName() {
        if (StringVerifyUtil.isEmpty(twName) && mContext != null && mLoginDao != null) {
            twName = mLoginDao.getTWName(mContext);
        }

        return twName;
    }

    public void setTwName(String twName) {
        this.twName = twName;
    }

    public String getGpAccount() {
        if (StringVerifyUtil.isEmpty(gpAccount) && mContext != null && mLoginDao != null) {
            gpAccount = mLoginDao.getGPAccount(mContext);
        }

        return gpAccount;
    }

    public void setGpAccount(String gpAccount) {
        this.gpAccount = gpAccount;
    }

    public String getFbAccount() {
        if (StringVerifyUtil.isEmpty(fbAccount) && mContext != null && mLoginDao != null) {
            fbAccount = mLoginDao.getFBAccount(mContext);
        }

        return fbAccount;
    }

    public void setFbAccount(String fbAccount) {
        this.fbAccount = fbAccount;
    }

    public String getTwAccount() {
        if (StringVerifyUtil.isEmpty(twAccount) && mContext != null && mLoginDao != null) {
            twAccount = mLoginDao.getTWAccount(mContext);
        }

        return twAccount;
    }

    public void setTwAccount(String twAccount) {
        this.twAccount = twAccount;
    }
}
